package com.google.android.gms;

public final class R {
    public static final class attr {
        public static final int cameraTargetLat=2130772067;
        public static final int cameraTargetLng=2130772068;
        public static final int cameraTilt=2130772069;
        public static final int cameraZoom=2130772070;
        public static final int uiCompass=2130772071;
        public static final int uiRotateGestures=2130772072;
        public static final int uiScrollGestures=2130772073;
        public static final int uiTiltGestures=2130772074;
        public static final int uiZoomControls=2130772075;
        public static final int uiZoomGestures=2130772076;
        public static final int useViewLifecycle=2130772077;
        public static final int zOrderOnTop=2130772078;
        public static final int cameraBearing=2130772066;
        public static final int mapType=2130772065;
    }
    public static final class id {
        public static final int normal=2131034113;
        public static final int none=2131034128;
        public static final int satellite=2131034129;
        public static final int terrain=2131034130;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button=2131361813;
        public static final int common_google_play_services_enable_text=2131361812;
        public static final int common_google_play_services_enable_title=2131361811;
        public static final int common_google_play_services_install_button=2131361810;
        public static final int common_google_play_services_install_text_phone=2131361808;
        public static final int common_google_play_services_install_text_tablet=2131361809;
        public static final int common_google_play_services_install_title=2131361807;
        public static final int common_google_play_services_unknown_issue=2131361816;
        public static final int common_google_play_services_update_button=2131361817;
        public static final int common_google_play_services_update_text=2131361815;
        public static final int common_google_play_services_update_title=2131361814;
    }
    public static final class styleable {
        /**
         * The set of map attributes.
         * @see #MapAttrs_cameraBearing
         * @see #MapAttrs_cameraTargetLat
         * @see #MapAttrs_cameraTargetLng
         * @see #MapAttrs_cameraTilt
         * @see #MapAttrs_cameraZoom
         * @see #MapAttrs_mapType
         * @see #MapAttrs_uiCompass
         * @see #MapAttrs_uiRotateGestures
         * @see #MapAttrs_uiScrollGestures
         * @see #MapAttrs_uiTiltGestures
         * @see #MapAttrs_uiZoomControls
         * @see #MapAttrs_uiZoomGestures
         * @see #MapAttrs_useViewLifecycle
         * @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs={
                2130772065, 2130772066, 2130772067, 2130772068,
                2130772069, 2130772070, 2130772071, 2130772072,
                2130772073, 2130772074, 2130772075, 2130772076,
                2130772077, 2130772078
        };
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=6;
        public static final int MapAttrs_uiRotateGestures=7;
        public static final int MapAttrs_uiScrollGestures=8;
        public static final int MapAttrs_uiTiltGestures=9;
        public static final int MapAttrs_uiZoomControls=10;
        public static final int MapAttrs_uiZoomGestures=11;
        public static final int MapAttrs_useViewLifecycle=12;
        public static final int MapAttrs_zOrderOnTop=13;
    }
}
