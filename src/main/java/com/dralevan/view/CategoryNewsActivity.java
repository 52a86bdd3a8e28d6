/*
 * Lists news for one category or one search term, taken from the intent extras "categoryId" and
 * "searchString". setupContent fills the list from the model's local data. For categories it pages
 * on scroll, or asks the server when nothing is local. Search mode also sends a server search
 * whose results feed the same adapter. onNotify re-queries the model on news MODEL_CHANGE, and the
 * adapter and loading flag are shared by all these paths.
 */
package com.dralevan.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevan.R;
import com.dralevan.adapter.RDNewsListingRecyclerAdapter;
import com.dralevan.common.CommonConstants;
import com.dralevan.common.Logger;
import com.dralevan.model.EventData;
import com.dralevan.model.Observer;
import com.dralevan.model.RDCategoriesModel;
import com.dralevan.model.RDItem;
import com.dralevan.model.RDNewsModel;
import com.dralevan.network.RDMessageHandler;
import com.dralevan.network.RDNetworkHandler;
import com.dralevan.rdm.RDM;
import com.dralevan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryNewsActivity extends BaseActivity implements View.OnClickListener,Observer {


    private static final String TAG = "CategoryNewsActivity";
    private RecyclerView recyclerView;
    private TextView noItemMessage = null;
    private EditText searchText;
    private ImageView searchButton;
    private String categoryId = null;
    private String searchString =null;
    /**
     * Set when the scroll listener fires a page request; it blocks further requests until
     * onNotify's update path clears it.
     */
    boolean loading = false;
    /**
     * Null until a non-empty list is shown; setupContent or the server search callback may create
     * it.
     */
    private RDNewsListingRecyclerAdapter adapter = null;

  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_news);
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {

            categoryId = extras.getString("categoryId");
            searchString  = extras.getString("searchString");
        }
        // With neither extra the layout is shown, but no views are looked up or wired.
        if(categoryId != null || CommonUtils.isValidString(searchString))
        {
            RDItem catItem = null;
            // A found category's name wins the heading even when a search term is also given; an
            // unknown category with no term leaves the heading empty.
            if(categoryId != null)
                catItem = RDCategoriesModel.getModel().getItem(categoryId);
            
            String pageHeading = "";
            if(catItem!=null)
            	pageHeading = catItem.getValueString("name");
            else if(CommonUtils.isValidString(searchString))
            	pageHeading = searchString;
			TextView pageHeadingV = (TextView) findViewById(R.id.page_heading);
			if(pageHeading != null)
            pageHeadingV.setText(pageHeading);

            noItemMessage = (TextView) findViewById(R.id.no_item_message);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_news_listing);
            searchButton = (ImageView)findViewById(R.id.search_button);
            searchText = (EditText) findViewById(R.id.search_box);
            if(CommonUtils.isValidString(searchString))
            {	
            	searchButton.setOnClickListener(this);
            	searchText.setText(pageHeading);
            	pageHeadingV.setVisibility(View.GONE);
            }	
            else
            {	
            	searchButton.setVisibility(View.GONE);
            	searchText.setVisibility(View.GONE);
            	pageHeadingV.setVisibility(View.VISIBLE);
            }	
            
            // Three events are registered, but onNotify acts only on MODEL_CHANGE.
            RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
            RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_UPDATE, this);
            RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
            // Local results are shown first; in search mode the server search below then feeds the
            // same adapter.
            setupContent();
            
            ImageView back = (ImageView) findViewById(R.id.imageViewBack);
            if(CommonUtils.isValidString(searchString))
            {	
            	searchNewsFromServer(searchString);
            }	
            back.setOnClickListener(this);
        }
    }
    
    
    /**
     * Builds the search request from the model and sends it through the network handler. Only
     * SUCCESS is handled: each reply line is parsed as an RDM and turned into items, and each
     * non-empty list is posted to the UI thread. Other states are ignored, so a failed search
     * leaves the local results in place.
     */
    public void searchNewsFromServer(String searchString)
    {
		RDM searchRdm = RDNewsModel.getModel().getSearchNewsRDMSync(searchString);
		Logger.error(TAG,"loadNewsAsync : "+searchRdm);
		RDNetworkHandler.getInstance().sendRDMSync(searchRdm, new RDMessageHandler() {
			@Override
			public void updateMessageState(MESSAGE_STATE result, String message) {
				switch (result) {
				case SUCCESS:
					// the response holds one RDM message per line
					String[] resultStringArray = message.split("\n");
					for (int i = 0; i < resultStringArray.length; i++) {
						
						final RDM rdm = RDM.parseRDMMessage(resultStringArray[i]);
						Logger.error(TAG,"loadNewsAsync response : "+rdm);
						final List<RDItem> items = RDNewsModel.getModel().getItemFromRDM(rdm);
						if(items != null && items.size() > 0)
						{
							runOnUiThread(new Runnable() {
								 
								 @Override
								 public void run() {
									 // If setupContent found no local items, the list is made here
									 // for the server results.
									 if(adapter == null)
									 {
										 recyclerView.setLayoutManager(new LinearLayoutManager(CategoryNewsActivity.this));
										 recyclerView.setAdapter(adapter = new RDNewsListingRecyclerAdapter(items, CategoryNewsActivity.this));
										 noItemMessage.setVisibility(View.GONE);
										 recyclerView.setVisibility(View.VISIBLE);
									 }
									 // Runs for every non-empty reply line, including right after
									 // the adapter is created with the same items.
									 adapter.updateData(items);
								   
								 }
							   });
						}	 
						
					}
					break;
	
				default:
					break;
				}
	
			}
		});
    }	
    
    /**
     * Re-queries the model, either by the category id converted to an integer or by the search
     * string, and on a non-empty result replaces the adapter. setCat receives ""+categoryId, which
     * is the text "null" in search mode. On an empty result the no-item message is shown and, for
     * a category, news is loaded from the server.
     */
    public void setupContent(){
        List<RDItem> items = null;
        Logger.error(TAG,"Inside setupContent : "+categoryId + " : "+searchString);
        if(categoryId != null)
            items = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(categoryId));
        else
            items = RDNewsModel.getModel().getSearchItem(searchString);
        Logger.error(TAG,"Inside setupContent : "+categoryId + " : "+searchString + " : "+items);
        if(items != null && items.size() != 0){
            recyclerView.setVisibility(View.VISIBLE);
            noItemMessage.setVisibility(View.GONE);

            adapter = new RDNewsListingRecyclerAdapter(items, this);
            adapter.setCat(""+categoryId);
            recyclerView.setAdapter(adapter);

            // The layout manager is built with HomePageActivity's instance as its context, not
            // this activity.
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HomePageActivity.getInstance());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    Logger.error(TAG,"onLoadMore : "+ totalItemCount +" : "  + lastVisibleItem + " : "+ loading);

                    // load the next page when close to the end of the list
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + 3)) {
                       
                        if(categoryId != null)
                        	RDNewsModel.getModel().requestNews(false, false, false, true, totalItemCount, categoryId);
                        loading = true;
                    }
                }
            });

        } else{
        	noItemMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if(categoryId != null)
            	RDNewsModel.getModel().loadNewsFromServer(categoryId);
        }
    }

	/**
	 * The search button is wired only in search mode; an empty box shows a toast instead of
	 * searching.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.search_button:
			Logger.error(TAG, "openSearchResult == ");

			if (searchText != null) {
				String searchString = searchText.getText().toString();
				if (CommonUtils.isValidString(searchString))
					openSearchResult(searchString);
				else
					Toast.makeText(this,
							"Please enter text to search",
							Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imageViewBack:
			finish();
		}
	}
	
	 /**
	  * Replaces the search term and re-runs only the local search; unlike onCreate, it does not
	  * query the server.
	  */
	 public void openSearchResult(String searchString) 
	 {
		 this.searchString = searchString;
		 setupContent();
		 
		 
	 }
	
	/**
	 * Acts on news MODEL_CHANGE only, and re-queries the model before switching threads. With an
	 * adapter, the list is updated and loading cleared so paging can resume. Without one,
	 * setupContent builds the list. An empty result changes nothing, so loading stays as it was.
	 */
	@Override
	public void onNotify(EventData data) {
		Logger.error(TAG, "Inside onNotify : "+data.getEventName() +" : "+data.getEventName());
		if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE) && data.getModelName().equals(RDNewsModel.getModel().modelName))
        {
			final ArrayList<RDItem> items;
			if(categoryId != null)
	            items = RDNewsModel.getModel().getNewsByCategory(CommonUtils.getInteger(categoryId));
	        else
	            items = RDNewsModel.getModel().getSearchItem(searchString);
			if(items != null && items.size() > 0)
			{	
				runOnUiThread(new Runnable() {
					 
				 @Override
				 public void run() {
					 if(adapter!= null)
					 {
						 loading = false;
						 adapter.updateData(items);
					 }	 
					 else
						 setupContent();
				   
				 }
			   });
			}
        }
		
	}
	

}
