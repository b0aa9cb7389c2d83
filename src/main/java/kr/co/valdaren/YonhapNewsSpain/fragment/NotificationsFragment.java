/*
 * Shows the stored push notifications as a list. When the view is created, the fragment checks the
 * network and asks the server for a list of content IDs to delete. It removes those rows from the
 * local SQLite store, calls updateReadNotification, reads the remaining rows back and binds them
 * to the ListView, then clears the badge and all system notifications. Every failure shows a
 * non-cancelable dialog whose retry button runs the request again and whose close button ends the
 * process. Tapping a row opens a detail web view for that item's content ID.
 */
package kr.co.valdaren.YonhapNewsSpain.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.YonhapApplication;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.net.model.PushModel;
import kr.co.valdaren.YonhapNewsSpain.net.service.ApiClientService;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NotificationsFragment extends BaseFragment{
	
	View 			mContentView = null;
	
	/**
	 * Set to the hosting activity in onCreateView; the dialog, resource, database and adapter code
	 * all read it, so none of them can run before that.
	 */
	Context 		mContext = null;
	
	ListView 		mListView = null;
	
	/**
	 * Replaced with a new instance after every successful reply rather than updated in place.
	 */
	ListViewAdapter mListViewAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = inflater.inflate(R.layout.frag_notifications, null);
        mContext = getActivity();
		// Must run after mContentView and mContext are assigned, because it looks up the list view
		// and starts the request that uses the context.
		initView();
        
		return mContentView;
	}

	private void initView() {
		mListView = mContentView.findViewById(R.id.listview);
		requestDeleteList();
	}
	
	/**
	 * Tries the compact 14-digit pattern first; if that parse throws, it retries with the slash
	 * pattern. An exception from the second parse is not caught here and reaches getView.
	 */
	private String getPastTime(String strdate) {
		try {
			long milisec = Util.dateToMilisecond("yyyyMMddHHmmss", strdate);
			return getPastTime(milisec);
		} catch (Exception e) {
			long milisec = Util.dateToMilisecond("yyyy/MM/dd HH:mm:ss", strdate);
			return getPastTime(milisec);
		}
	}
	
	/**
	 * Buckets the age in whole seconds: 90 gives time_min_ago, 3000 gives "50" plus time_mins_ago,
	 * and 18000 gives "5" plus time_hours_ago. From 13 hours on, the formatted date is shown. A
	 * future time makes diff negative, which lands in time_now.
	 */
	private String getPastTime(long milisec) {
		try {
			String pastTime = "";
			
			// Integer division truncates, so 119.9 seconds counts as 119 and still reads as one
			// minute ago.
			long diff = (System.currentTimeMillis() - milisec) / 1000;
			if(diff < 60) {
				pastTime = mContext.getString(R.string.time_now);
			} else if(diff < 120) {
				pastTime = mContext.getString(R.string.time_min_ago);
			} else if(diff < 60*60) {
				long m = diff / 60;
				pastTime = String.valueOf(m) + mContext.getString(R.string.time_mins_ago);
			} else if(diff < 2*60*60) {
				pastTime = mContext.getString(R.string.time_hour_ago);
			} else if(diff < 13*60*60) {
				long h = diff / (60*60);
				pastTime = String.valueOf(h) + mContext.getString(R.string.time_hours_ago);
			}else{
				pastTime = Util.getDate(new Date(milisec), mContext.getString(R.string.time_date_format));
			}
			return pastTime;
		} catch (Exception ex) {
			// Any failure, including date formatting, falls back to time_now so the row still
			// shows text.
			ex.printStackTrace();
			return mContext.getString(R.string.time_now);
		}
	}
	
	private void requestDeleteList() {
		// When offline, no request is made; the dialog's retry calls this method again, which
		// repeats the connectivity check.
		if (!Util.isConnectNetwork(mContext)) {
			drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_connect_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						requestDeleteList();
					}
				}
			});
			return;
		}
		
		// Assumes the mobile app config is already loaded; a missing config or URL info object
		// would throw here.
		String deleteListURL = ((YonhapApplication) mContext.getApplicationContext()).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getDEL_LIST();

		Retrofit retrofit = ApiClientService.retrofit;
		// Stored flag, defaulting to false, that switches to the QA Retrofit client.
		boolean isQA = (boolean) SharedData.getSharedData(mContext, "IS_QA", new Boolean(false));
		if(isQA) {
			retrofit = ApiClientService.retrofit_QA;
		}
		
		ApiClientService service = retrofit.create(ApiClientService.class);
		
		// 삭제 목록 요청
		Call<PushModel> call = service.getPushList(deleteListURL);
		// Runs asynchronously; on Android, Retrofit delivers these callbacks on the main thread,
		// so views can be touched directly.
		call.enqueue(new retrofit2.Callback<PushModel> () {
			
            @Override
            public void onResponse(Call<PushModel> call, Response<PushModel> response) {
                // A reply that comes after the user has left the screen is dropped.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                	PushModel item = response.body();
                	if (item != null) {
                		// The store is opened once before the deletes and closed after the select,
                		// so all the database calls in between share that open instance.
                		SQLiteUtil.getInstance(mContext).singletonOpen();
                		// A reply with no DATA list has nothing to delete.
                		if (item.getDATA() != null) {
                			for(PushModel.Data data : item.getDATA()) {
                				SQLiteUtil.getInstance(mContext).deleteNotification(data.getCID());	
                			}
                		}
                		// Runs after the deletions and before the select, so the rows read back
                		// reflect both steps.
                		SQLiteUtil.getInstance(mContext).updateReadNotification();
                		
                		PushModel pushList = SQLiteUtil.getInstance(mContext).selectNotification();
                		SQLiteUtil.getInstance(mContext).singletonClose();
                		
                		// The list is built from the local store, not from the reply; the reply
                		// only supplies the IDs to delete.
                		mListViewAdapter = new ListViewAdapter(mContext, R.layout.cell_notification, pushList.getDATA());
                		mListView.setAdapter(mListViewAdapter);
                		mListViewAdapter.notifyDataSetChanged();
                		
                		((YonhapApplication)(mContext.getApplicationContext())).setBadge(0);
                		((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                	} else {
	                	// A successful status with an empty body is treated like a server failure
	                	// and offers the same retry.
	                	drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
	                		@Override
		    				public void handleMessage(Message msg) {
		    					if (msg.what == 1) {
		    						requestDeleteList();
								}
		    				}
		    			});
					}
                } else {
                	// Shows the HTTP status and reason on two lines, for example "404" then "Not
                	// Found".
                	drawNetWorkPopup(getString(R.string.popup_title), response.code()+"\n"+response.message(), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
                		@Override
	    				public void handleMessage(Message msg) {
	    					if (msg.what == 1) {
	    						requestDeleteList();
							}
	    				}
	    			});
				}
            }

            @Override
            public void onFailure(Call<PushModel> call, Throwable t) {
            	// getString needs an attached fragment, so a failure that arrives after the user
            	// leaves is dropped, just as in onResponse.
            	if (!isAdded()) return;
            	drawNetWorkPopup(getString(R.string.popup_title), getString(R.string.fail_server_network), getString(R.string.popup_retry), getString(R.string.popup_close), new Handler() {
            		@Override
    				public void handleMessage(Message msg) {
    					if (msg.what == 1) {
    						requestDeleteList();
						}
    				}
    			});
                Util.Log(mContext.getString(R.string.service_network_error) + "\n" + t.getMessage());
            }
        });	
	}
	
	/**
	* 네트워크 팝업창을 표시한다.
	*
	* @param title - 팝업창의 타이틀
	* @param msg - 팝업창 메시지
	* @param confirm - 확인버튼명 
	* @param cancel - 취소버튼명
	* @param handler - 콜백 핸들러
	 */
	public void drawNetWorkPopup(String title, String msg, String confirm, String cancel, final Handler handler){
		// The dialog cannot be dismissed by back or an outside tap, so one of its two buttons must
		// be chosen.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			 builder.setTitle(title);
		     builder.setMessage(msg);
		     builder.setCancelable(false);
		        
		    builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	       		// what = 1 is the only code the callers' handlers act on; they treat it as
	       		// "retry".
	       		Message msg = handler.obtainMessage();
	       		msg.what = 1;
	       		handler.sendMessage(msg);
	        }
	        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        		// Ends the whole process, not just this screen.
	        		System.exit(0);
	        }});		     
		builder.show();
	}
	
	/**
	* ListView Holder
	* 
	*/
	class ListViewHolder{

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		TextView 		tv_title 		= null;
		TextView 		tv_category 	= null;
		TextView 		tv_date 		= null;
		ImageView 		iv_thumb 		= null;
		LinearLayout	ll_category 	= null;
	}
	
	/**
	* ListView Adapter
	*/
	class ListViewAdapter extends ArrayAdapter<PushModel.Data> {
		List<PushModel.Data> 		mDataList = null;
		int 			mLayoutId;

		public ListViewAdapter(Context context, int layoutId, List<PushModel.Data> dataList) {
			super(context, layoutId, dataList);

			mLayoutId = layoutId;
			// The same list handed to ArrayAdapter; getView indexes it directly.
			mDataList = dataList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final PushModel.Data	item = mDataList.get(position);
			
			ListViewHolder	holder  = null;
			View			view    = convertView;
			LayoutInflater  inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflates only when there is no view to recycle; otherwise it reuses the holder
			// stored in the view's tag.
			if (view == null) {
				view = inflater.inflate(mLayoutId, null);

				holder = new ListViewHolder();
				holder.tv_title 	 = view.findViewById(R.id.tv_title);
				holder.tv_category  = view.findViewById(R.id.tv_category);
				holder.tv_date  	 = view.findViewById(R.id.tv_date);
				holder.iv_thumb 	 = view.findViewById(R.id.iv_thumb);
				holder.ll_category  = view.findViewById(R.id.ll_category);
				view.setTag(holder);
			}else{
				holder = (ListViewHolder)view.getTag();
			}
			
			holder.tv_title.setText(item.getBODY());
			holder.tv_date.setText(getPastTime(item.getDATETIME()));
			
			holder.ll_category.setVisibility(View.GONE);
			
			//썸네일 처리
			if(item.getIMG() == null || item.getIMG().isEmpty()){
				// Recycled rows keep their old state, so visibility is set on both branches;
				// otherwise a reused row could keep a stale thumbnail or stay hidden.
				holder.iv_thumb.setVisibility(View.GONE);
			}else{
				holder.iv_thumb.setVisibility(View.VISIBLE);
				String src = Util.getImagePath(item.getIMG());
				Picasso.get().load(src).into(holder.iv_thumb);
			}
			
			// Colors are reapplied on every bind for the same recycling reason.
			holder.tv_title.setTextColor(getResources().getColor(R.color.colorBlack));
			holder.tv_category.setTextColor(Color.parseColor("#5c7895"));
			holder.tv_date.setTextColor(Color.parseColor("#5c7895"));	
			
			// The listener is replaced on each bind so it captures this position's item, not the
			// item the recycled row last showed.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//웹뷰 fragment
					BaseFragment fragment = new DetailWebViewFragment();
				    Bundle     	 bundle 	= new Bundle();
				    
				    // Replaces {CONTENTS_ID} in the configured template with the item's CID; for
				    // example, template "x{CONTENTS_ID}y" with CID "A1" gives "xA1y".
				    String 		 url  		= ((YonhapApplication)(mContext.getApplicationContext())).getMobileAppConfig().getSTATIC_MENU_URL_INFO().getURS().replace("{CONTENTS_ID}", item.getCID());
				    bundle.putString("url", url);
				    bundle.putString("tag", "notification");
				    fragment.setArguments(bundle);
				    // Shows the detail fragment in fl_content under the tag "detailFragment".
				    viewContent(fragment, "detailFragment", R.id.fl_content);
				}
			});
			
			return view;
		}
	}
}
