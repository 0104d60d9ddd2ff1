/*
 * Loads question and answer pairs from a JSON asset into a list with a header and footer row, and
 * swaps an answer panel in over the list when a question row is tapped. inFaq records whether that
 * panel is showing; showingSubview reports it and closeSubview swaps the list back. onCreateView
 * must run before any click, since it loads faqItems and finds faqContainer.
 */
package com.garvatro.citibike;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvatro.citibike.helpers.FaqItemAdapter;
import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.helpers.ViewHelper;
import com.garvatro.citibike.interfaces.BackButtonListener;
import com.garvatro.citibike.models.FaqItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FAQ list that opens an answer panel in place, or the safety tips screen from its last row, the
 * FAQ file's closing Safety Tips entry.
 */
public class MoreFaqFragment extends SherlockFragment implements
OnItemClickListener, BackButtonListener {

	protected static final String TAG = "FaqFragment";

	ListView mContainer;
	View faqContainer;

	private String faqItemFile;
	private String title;

	private FaqItemAdapter faqItemAdapter;
	private List<FaqItem> faqItems;

	/**
	 * True while the answer panel has been swapped in over the list.
	 */
	public boolean inFaq = false;

	/**
	 * Created once per view creation and reused for every safety-tips tap.
	 */
	private Fragment safetyTipsFragment;

	public MoreFaqFragment(){
		faqItemFile = null;
	}

	  /**
	   * Expects the asset to be a JSON array of objects, each with question and answer strings. On
	   * any exception the stack trace is printed and faqItems keeps its earlier value.
	   */
	  private void loadQuestions(String name) {

		  final AssetManager assetManager = getActivity().getAssets();
		final List<FaqItem> newFaqItems;
		newFaqItems = new ArrayList<FaqItem>();
		try {
			final String faqsString = FileHelper.loadTextFile(assetManager.open(name));
			final JSONArray array = new JSONArray(faqsString);
			for (int i = 0; i < array.length(); ++i) {
				final JSONObject question = (JSONObject) array.get(i);
				newFaqItems.add(new FaqItem(question.getString("question"),
						question.getString("answer")));
			}
			// Assigned only after the whole array parses, so a bad entry leaves no partial list
			// behind.
			faqItems = newFaqItems;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeSubview() {
		if (inFaq) {
			ViewHelper.swapViewOut(getActivity(), mContainer, faqContainer);
		}
		// Cleared even when no answer was showing.
		inFaq = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.more_faq, container, false);
		mContainer = (ListView) view.findViewById(R.id.more_list);
		final View header = inflater.inflate(R.layout.more_header, null);
		final View footer = inflater.inflate(R.layout.more_footer, null);

		title = getString(R.string.more_items_faq);
		// The file name is set just above the null check below, so the questions are loaded on
		// each view creation.
		faqItemFile = "faq.json";

		TextView listHeaderTV = (TextView) header.findViewById(R.id.more_title);
		if (listHeaderTV != null) {
			listHeaderTV.setText(title);
		}

		mContainer.addHeaderView(header);
		mContainer.addFooterView(footer);

		if (faqItemFile != null) {
			loadQuestions(faqItemFile);}

		faqItemAdapter = new FaqItemAdapter(getActivity(),
				R.layout.more_faq_row, faqItems, getResources().getDrawable(R.drawable.list_row),
				getResources().getDrawable(R.drawable.list_row_first));
		mContainer.setAdapter(faqItemAdapter);

		mContainer.setOnItemClickListener(this);

		faqContainer = view.findViewById(R.id.more_answer_container);
		safetyTipsFragment = new SafetyTipsFragment();

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With one header row, position faqItems.size() is the last entry, Safety Tips, which opens
		// that screen rather than an answer; e.g. 5 entries, position 5 opens safety tips.
		if (position == faqItems.size()){
			// Added on top of the main container rather than replacing it, and put on the back
			// stack so a back press removes it.
			getSherlockActivity().getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slideleft, R.anim.slideleftout,
					R.anim.sliderightin, R.anim.slideright)
					.add(R.id.activity_main_container, safetyTipsFragment, "SafetyTips")
					.addToBackStack("SafetyTips").commit();
		}else if ((position > 0) && (position < faqItems.size())){
			// The header occupies position 0, so tapping position 3 shows faqItems.get(2).
			final FaqItem faqItem = faqItems.get(position - 1);
			updateFaqView(faqItem);
			if (!inFaq) {
				// Swaps in only on the first answer; later taps while the panel shows just refresh
				// its text.
				ViewHelper.swapViewIn(getActivity(), faqContainer, mContainer);
			}

			inFaq = true;
		}

	}

	@Override
	public boolean showingSubview() {
		return inFaq;
	}

	/**
	 * Question and answer are rendered from HTML, and the link movement method makes links in the
	 * answer tappable.
	 */
	public void updateFaqView(FaqItem item) {

		final TextView question = (TextView) faqContainer
				.findViewById(R.id.more_question);
		final TextView answer = (TextView) faqContainer
				.findViewById(R.id.more_answer);
		question.setText(Html.fromHtml(item.question));
		answer.setText(Html.fromHtml(item.answer));
		answer.setMovementMethod(LinkMovementMethod.getInstance());

	}

}
