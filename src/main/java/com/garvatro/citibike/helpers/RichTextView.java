package com.garvatro.citibike.helpers;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A simple view used to transform the text in this object as rich text. Typically
 * used for turning URLs into links, or bolding items in text.
 */
public class RichTextView extends TextView
{
  public RichTextView(Context context)
  {
    super(context);
    init();
  }

  public RichTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public RichTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * The text set in XML is parsed once as HTML, and links become clickable. Text set later is not
   * converted. This step is skipped in the layout editor.
   */
  public void init()
  {
    if (!isInEditMode())
    {
      setText(Html.fromHtml(getText().toString()));
      setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
}
