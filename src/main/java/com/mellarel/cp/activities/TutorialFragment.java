/*
 * Builds one page of the tutorial. The page index given to newInstance travels in the fragment
 * arguments, so it survives re-creation, and onCreateView uses it to pick the text and background
 * image. Indexes 0 to 3 have content; any other index keeps the layout's defaults.
 */
package com.mellarel.cp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellarel.cp.R;

public class TutorialFragment extends Fragment {

	  private static final String PAGE_INDEX = "pageIndex";
	  private int pageIndex;

	  /**
	   * Use this instead of the constructor so the index lives in the arguments bundle the system
	   * restores.
	   */
	  public static TutorialFragment newInstance(int pageIndex) {
	    TutorialFragment fragment = new TutorialFragment();
	    Bundle args = new Bundle();
	    args.putInt(PAGE_INDEX, pageIndex);
	    fragment.setArguments(args);
	    return fragment;
	  }

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without arguments pageIndex stays 0 and the first page is shown.
	    if (getArguments() != null) {
	      pageIndex = getArguments().getInt(PAGE_INDEX);
	    }
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
	    TextView description = (TextView)view.findViewById(R.id.description);
	    // Lets a long description scroll inside its text view.
	    description.setMovementMethod(ScrollingMovementMethod.getInstance());
	    RelativeLayout image = (RelativeLayout)view.findViewById(R.id.image);

	    switch (pageIndex) {
	    case 0:
	    	description.setText("We deliver same day in-home service with the best licensed stylists");
	        image.setBackgroundResource(R.drawable.walkthrough_bg_one);
	        break;
	    case 1:
	    	description.setText("By the women. Of the women. For the women");
	        image.setBackgroundResource(R.drawable.walkthrough_bg_two);
	        break;
	    case 2:
	    	description.setText("Less hassle. Pay with cash after you receive your desired service.");
	        image.setBackgroundResource(R.drawable.walkthrough_bg_three);
	        break;
	    case 3:
	    	description.setText("Let our style menu inspire you, then book the services you would like");
	        image.setBackgroundResource(R.drawable.walkthrough_bg_four);
	        break;
	    }
	    return view;
	  }
}
