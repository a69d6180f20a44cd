package com.elnolio.az.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.elnolio.az.network.vo.ContentsRsVo;
import com.elnolio.az.util.AZViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import core.AZController;
import core.AZState;
import core.BitmapUtil;
import core.CompanyListFragment;
import core.FileUtil;
import android.annotation.SuppressLint;
import core.LogUtil;
import core.MsgDetailFragment;
import core.MsgListFragment;
import core.PrefManager;
import com.telsarix.v3mobileplus.R;
import core.RecentQueryVo;
import core.SearchFragment;
import core.ToastUtil;
import core.UserInfoInsertFragment;

/**
 * AZ 샘플 Activity - Fragment List, Button Image List
 * AZ 모든 Fragment 연결 및 Button View 영역 컨트롤
 */
public class AZMSGActivity extends AZBaseActivity implements View.OnClickListener {
	
	/**
	 * activity와 fragment에 공용 콘텍스트
	 */
	private Context appContext;
	
	/**
	 * 프래그먼트의 백버튼 및 메시지 삭제 처리용
	 */
	private onActionListener onActionListener;
	
	/**
	 * View GONE 전환용
	 */
	private FrameLayout backGuardArea;
	
	/** 리스트 <top build> */
	private ImageView msgBackButton;				//BACK		// 메세지화면////설정화면 뒤로가기 버튼.
	private ImageView settingButton;				//SETTING	// 메세지화면////설정화면 설정 버튼.
	private ImageView faqButton;					//FAQ		// 메세지화면////설정화면 도움말 버튼.
	private ImageView deleteAllButton;				//DELETE	// 메세지화면 - 삭제 버튼.
	private TextView  titleText;					//TEXT		// title_frame
	
	/** 리스트팝업 삭제 <팝업창> */
	private RelativeLayout deleteConfirmArea;		// 메세지화면 - 전체 삭제 메시지 영역.
	private LinearLayout allDeletePopupFrame;		// 메세지화면 - 전체 삭제 팝업 프레임.
	private FrameLayout allDeleteCancelButton;		// 메세지화면 - 전체 삭제 팝업 - 취소 버튼.
	private FrameLayout allDeleteOkButton;			// 메세지화면 - 전체 삭제 팝업 - 확인 버튼.
	private TextView deleteCountText;				// 메세지화면 - 전체 삭제 팝업 - 삭제 항목 개수.
	private TextView headerLabel1;
	private TextView headerLabel2;
	private TextView headerLabel3;
	private TextView headerLabel4;
	private TextView headerLabel5;
	private TextView headerLabel6;
	private TextView headerLabel7;
	
	/** 이미지 보기<전체화면> */
	private RelativeLayout fullImageArea;			// 메세지화면 - 이미지 영역 - 전체 화면으로 볼때.
	private AZViewPager fullImageViewPager;			// 메쎄지화면 - 이미지 영역 - 이미지 아답터.
	private Button closeFullImageButton;			// 메세지화면 - 이미지 영역 - 닫기 버튼.
	
	/** 복사, 공유, 삭제 팝업 <뷰> 메세지화면 - 복사와 삭제 화면. */
	// 뒷배경
	public View dimOverlay;
	
	// 텍스트 복사 삭제 프레임
	public RelativeLayout copyDeleteArea;
	public ImageView deleteButton;					// 메세지화면 - 복사와 삭제 화면 - 삭제 버튼
	public ImageView copyButton;					// 메세지화면 - 복사와 삭제 화면 - 복사 버튼
	public ImageView shareButton;					// 메세지화면 - 복사와 삭제 화면 - 공유 버튼
	
	// 삭제 팝업
	public RelativeLayout deleteAreaFrame;			// 메세지화면 - 복사와 삭제 화면 - 삭제 버튼 화면.
	public FrameLayout deleteCancelButton;			// 메세지화면 - 복사와 삭제 화면 - 삭제 버튼 화면 - 취소 버튼.
	public FrameLayout deleteOkButton;				// 메세지화면 - 복사와 삭제 화면 - 삭제 버튼 화면 - 확인 버튼.
	
	/** 검색화면 <검색 핵심기능 : 통신로직> */
	public List<RecentQueryVo> recentQueries	= null;		// 검색화면 - 검색 완료시: 최근 검색어 갱신.
	private RecentQueryAdapter recentQueryAdapter	= null;	// 검색화면 - 최근 검색어 어답터.
	
	// 검색화면 <검색 서브기능 : 뷰와 버튼>
	private ProgressBar progressBar			= null; 	// 검색화면 - 뷰 - 검색 작업 프로그래스바.
	private ImageView searchButton			= null;		// 메세지화면 - 메세지리스트 - 검색 버튼.
	private ImageView searchBackButton;					// 검색화면 - top build- 뒤로가기 버튼.
	private RelativeLayout searchViewArea	= null;		// 검색화면 - 검색 화면을 담고있는 프레임.
	private SearchView searchView			= null;		// 검색화면 - 검색창.
	private EditText searchEditText			= null;		// 검색화면 - 검색창 플레이스홀더 가져오기위한 edittext.
	private RelativeLayout recentQueryArea	= null;		// 검색화면 - 최근 검색어 레이아웃.
	private ListView recentQueryList		= null;		// 검색화면 - 최근 검색어 리스트.
	
	private InputMethodManager inputMethodManager;		// 키보드에서 입력 받은 검색어를 보여주기 위해서.
	

	// 템플릿
	public PrefManager prefManager;
	public Typeface regularFont;		// 나눔고딕
	public Typeface boldFont;			// 나눔고딕 볼드

	public int pageIndex = 0;
	public int pageCount = 0;
	private ImagePagerAdapter imagePagerAdapter;
	String tag = getClass().getSimpleName();
	
	private AZController controller;

	/**
	 *  Fragment <----> Activity 콜백.		
	 *   - 프래그먼트에서 On-key-back 처리를 위함
	 */
	public interface onActionListener{
		//프래그먼트에서 onKeyBack 처리
		void onBack();
		//메시지 액션 모드 확인 버튼 이벤트 인터페이스
		void onDeleteMsg(String iMessageSendSeqno);
	}
	
	/**
	 * Fragment <----> Activity 콜백.
	 * 메세지 액션 모드 확인 버튼 이벤트 처리
	 * @param iMessageSendSeqno 메세지 서버 번호
	 */
	public void setDeleteMsgOkBtn(final String iMessageSendSeqno){
		LogUtil.d(tag, "TEST_MSG_LONGCLICK setDeleteMsgOkBtn iMessageSendSeqno: "+iMessageSendSeqno);
		// The OK listener is replaced on every call, so it always deletes the message from the
		// most recent long-press, not an earlier one.
		deleteOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtil.d(tag, "TEST_MSG_LONGCLICK setDeleteMsgOkBtn onClick fl_delete_ok_button");
				// onActionListener must have been registered through setOnKeyBackPressedListener
				// before the delete is confirmed, or this throws a NullPointerException.
				onActionListener.onDeleteMsg(iMessageSendSeqno);
				setVisibilityDeleteArea(false);
			}});
	}
	
	/**
	 * fragment → activity 콜백.
	 * 메시지 액션 모드 호출.
	 * @param iMessageSendSeqno 메시지 id
	 * @param text 복사 내용
	 */
	public void showCopyandDeleteArea(final String iMessageSendSeqno, final String text){
		LogUtil.d(tag, "showCopyandDeleteArea iMessageSendSeqno: "+iMessageSendSeqno);
		LogUtil.d(tag, "showCopyandDeleteArea text: "+text);
		dimOverlay.setVisibility(View.VISIBLE);
		copyDeleteArea.setVisibility(View.VISIBLE);
		// The OK button is bound before the popup can be confirmed, so the delete step shown later
		// targets this message.
		setDeleteMsgOkBtn(iMessageSendSeqno);
		copyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtil.d(tag, "onClick iv_copy_button");
				ClipboardManager clipboard = (ClipboardManager) getSystemService(AZMSGActivity.this.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text label1", text);
				clipboard.setPrimaryClip(clip);
				ToastUtil.show(appContext, "복사 되었습니다.");
				// Copying hides the action panel and the dim overlay.
				dimOverlay.setVisibility(View.GONE);
				copyDeleteArea.setVisibility(View.GONE);
			}});
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtil.d(tag, "onClick iv_share_button");
				dimOverlay.setVisibility(View.GONE);
				copyDeleteArea.setVisibility(View.GONE);
				shareText(getResources().getString(R.string.share_title), "", text);
			}});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_az_msg);
		LogUtil.d(tag, "[통신 프로세스 개선] onCreate az onCreate LIB_VERSION051");
		// Forced to portrait from the first frame.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 초기화 및 GUI
		initServices();
		initViews();
		controller.initialize();
		controller.prepare();
		syncCategory();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d(tag, "[통신 프로세스 개선] onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(tag, "[통신 프로세스 개선] onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d(tag, "[통신 프로세스 개선] onPause");
		controller.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(tag, "[통신 프로세스 개선] onDestroy");
		// Running is cleared only on destroy, not on pause.
		AZState.setRunning(false);
	}

	/**
	 * 카테고리 정보 활용.
	 */
	public void syncCategory(){
		LogUtil.d(tag, "syncCategory");
		controller.syncCategory();
	}

	/**
	 * 컨텐츠 다운로드 요청.
	 */
	public void contentDownload() {
		LogUtil.d(tag, "[통신 프로세스 개선] contentDownload");
		controller.contentDownload();
	}

	/**
	 * URL 열기.
	 * @param url 주소
	 */
	public void loadUrl(String url) {
		LogUtil.d(tag, "loadUrl url: " + url);
		controller.loadUrl(url);
	}

	/**
	 * AZ 종료.
	 */
	public void finishAZ() {
		LogUtil.d(tag, "finishAZ");
		finish();
	}

	/**
	 * 토스트 메시지 띄우기.
	 * @param msg 메시지
	 */
	public void startToast(final String msg) {
		LogUtil.d(tag, "startToast msg= " + msg);
		// Posting to the main looper lets callers on any thread show a toast.
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// appContext is set in initServices, so a toast requested before onCreate has run
				// is dropped.
				if (appContext == null) {
					LogUtil.d(tag, "context is null return");
					return;
				}
				Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 검색 브로드캐스트 전송.
	 * @param query 검색어
	 */
	private void sendSearchBroadcast(String query) {
		LogUtil.d(tag, "searchSendBroadcast text:"+query);
		Intent intent = new Intent("action_search");
		Bundle bundle = new Bundle();
		bundle.putString("search_text", query);
		intent.putExtra("bundle", bundle);
		// Sent through the application context; fragments listening for "action_search" read the
		// query from the "bundle" extra. An empty query is what ends a search on the message list.
		appContext.sendBroadcast(intent);
	}

	/**
	 * AZ 앱 종료(디바이스 BACK KEY 대응)
	 */
	public void finishActivity(){
		finish();
	}

	/**
	 * 사용자 정보 입력 프래그먼트로 이동
	 */
	public void goUserInfoInsertFragment() {
		LogUtil.d(tag, "goUserInfoInsertFragment");
		final Bundle args = new Bundle();
		Fragment userinfoObj = new UserInfoInsertFragment();
		userinfoObj.setArguments(args);
		// The fragment passed here is a second new instance, so the empty arguments bundle set on
		// userinfoObj never reaches the shown fragment.
		replaceFragment(new UserInfoInsertFragment(), R.id.fragment_container, false);
	}

	/**
	 * 업체명 리스트 프래그먼트로 이동
	 */
	public void goCompanyListFragment() {
		LogUtil.d(tag, "goCompanyListFragment");
		replaceFragment(new CompanyListFragment(), R.id.fragment_container, false);
	}

	/**
	 * 검색 프래그먼트로 이동
	 */
	public void goSearchFragment() {
		LogUtil.d(tag, "goSearchFragment");
		// Only the search and detail screens are passed true in the third argument; list and info
		// screens are passed false.
		replaceFragment(new SearchFragment(), R.id.fragment_container, true);
	}

	/**
	 * 메세지 리스트 프래그먼트로 이동
	 */
	public void goMsgListFragment() {
		LogUtil.d(tag, "goMsgListFragment");
		final Bundle args = new Bundle();
		Fragment msgListObj = new MsgListFragment();
		args.putString("fragment_timeline", "fragment_msglist");
		msgListObj.setArguments(args);
		replaceFragment(msgListObj, R.id.fragment_container, false);
	}

	/**
	 * 메세지 상세 프래그먼트로 이동
	 * @param vo 컨텐츠 정보
	 */
	public void goMsgDetailFragment(ContentsRsVo vo) {
		LogUtil.d(tag, "goMsgDetailFragment");
		final Bundle args = new Bundle();
		Fragment contentObj = new MsgDetailFragment();
		args.putParcelable("contentsRsVo", vo);
		contentObj.setArguments(args);
		replaceFragment(contentObj, R.id.fragment_container, true);
	}
	
	/**
	 * 텍스트 안의 딥링크에 클릭 처리 연결
	 * @param textView 메세지 텍스트뷰
	 */
	public void deeplinkCheck2(final TextView textView){
		try {
			String text = textView.getText().toString();
			
			LogUtil.d(tag, "deeplinkCheck2 text: " + text);
			
			// The msgapp scheme is checked first, so when a text holds both schemes only the
			// msgapp link becomes clickable.
			if(text.contains("msgapp://")){
				LogUtil.d(tag, "deeplinkCheck2 DEEPLINK_URL_MSGAPP");
				
				//시작, 끝 idx 가져오기
				final int startIdx = text.indexOf("msgapp://");
				// The link span always covers 33 characters from the scheme start; if fewer than
				// 33 characters follow it, substring throws and the catch below leaves the text
				// without a link. For example, scheme at index 10 gives a span of 10 to 43, so the
				// text must be at least 43 characters long.
				final int endIdx = startIdx + 33;
				
				String link = text.substring(startIdx, endIdx);
				
				LogUtil.d(tag, "deeplinkCheck2 startIndex: "+startIdx);
				LogUtil.d(tag, "deeplinkCheck2 endIndex: "+endIdx);

				// The escaped copy is only searched for "seq=1", and escaping does not affect that
				// search, so the escaping changes nothing in which fragment opens.
				final String escapedLink = link.replace("?", "\\?");
				
				LogUtil.d(tag, "deeplinkCheck2 resultText: "+escapedLink);
				
				// The cast requires the TextView to hold Spannable text; plain String text throws
				// ClassCastException here, which the catch swallows so no link is attached.
				final Spannable spans = (Spannable) (textView.getText());
				
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				
				spans.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {	
						// Any link holding "seq=1" opens user info entry; every other msgapp link
						// opens the company list.
						if(escapedLink.contains("seq=1")){
							LogUtil.d(tag, "deeplinkCheck2 DEEPLINK_URL_MSGAPP Spannable onClick finalResultText seq=1 goUserInfoInsertFragment");
							goUserInfoInsertFragment();
						}else{
							LogUtil.d(tag, "deeplinkCheck2 DEEPLINK_URL_MSGAPP Spannable onClick finalResultText seq=else goCompanyListFragment");
							goCompanyListFragment();
						}
						
					}
					
					}, 
					startIdx, endIdx,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			}else if(text.contains("azsample1234://")){
				LogUtil.d(tag, "deeplinkCheck2 DEEPLINK_URL_AZSAMPLE");
				
				//시작, 끝 idx 가져오기
				final int startIdx = text.indexOf("azsample1234://");
				// Same fixed 33-character span as the msgapp branch, with the same failure when
				// the text is too short.
				final int endIdx = startIdx + 33;
				
				String link = text.substring(startIdx, endIdx);
				
				LogUtil.d(tag, "deeplinkCheck2 startIndex: "+startIdx);
				LogUtil.d(tag, "deeplinkCheck2 endIndex: "+endIdx);
				LogUtil.d(tag, "deeplinkCheck2 resultText: "+link);
				
				final String escapedLink = link.replace("?", "\\?");
				
				LogUtil.d(tag, "deeplinkCheck2 resultText: "+escapedLink);
				
				final Spannable spans = (Spannable) (textView.getText());
				
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				
				spans.setSpan(new ClickableSpan(){
					@Override
					public void onClick(View widget) {	
						LogUtil.d(tag, "deeplinkCheck2 DEEPLINK_URL_AZSAMPLE Spannable onClick");
						goUserInfoInsertFragment();
						
					}
					
					}, 
					startIdx, endIdx,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				LogUtil.d(tag, "deeplinkCheck2 DeepLink");
				
			}else{
				LogUtil.d(tag, "deeplinkCheck2 else");
				LogUtil.d(tag, "deeplinkCheck2 Linkify.ALL");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void shareText(String title, String subject, String str_text) { 
		try{
		 LogUtil.d(tag, "shareText text= " + str_text);
		 Intent i = new Intent(android.content.Intent.ACTION_SEND);
		 i.setType("text/plain");
		 i.putExtra(android.content.Intent.EXTRA_TEXT, str_text);
		
		 startActivity(Intent.createChooser(i, title));
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 백버튼 동작 핸들러.
	 */
	@Override
	public void onBackPressed() {
		LogUtil.d(tag, "onBackPressed");
		// Back closes overlays one at a time in this order: action panel or delete confirm, then
		// delete-all popup, then full image, then search bar, and only then the fragment or
		// activity.
		if (copyDeleteArea.getVisibility() == View.VISIBLE || deleteAreaFrame.getVisibility() == View.VISIBLE) {
			// 복사와 삭제 프래그먼트 닫기.
			LogUtil.d(tag, "onBackPressed 롱클릭 팝업 닫기");
			copyDeleteArea.setVisibility(View.GONE);
			setVisibilityDeleteArea(false);
			
		} else if (deleteConfirmArea.getVisibility() == View.VISIBLE) {
			// 전체 삭제 프래그먼트 닫기.
			deleteConfirmArea.setVisibility(View.GONE);
			LogUtil.d(tag, "onBackPressed 전체 삭제 팝업 닫기");
			
		} else if (fullImageArea.getVisibility() == View.VISIBLE) {
			LogUtil.d(tag, "onBackPressed 이미지 크게보기 영역 숨기기");
			showFullImageArea(false, null, 0);
			
		} else if (searchViewArea.getVisibility() == View.VISIBLE) {
			LogUtil.d(tag, "onBackPressed 검색창 영역 숨기기");
			String currentFragment = getCurrentFragment();
			// getCurrentFragment must not return null here, or equals throws.
			if(currentFragment.equals("fragment_msglist")){
				//메세지화면 일때 검색 종료하기
				LogUtil.d(tag, "onBackPressed 메세지화면 일때 검색 종료하기");
				searchViewArea.setVisibility(View.GONE);
				// Hiding the bar alone would keep the list filtered; the empty query restores the
				// full list.
				sendSearchBroadcast("");
				
			}else if(currentFragment.equals("fragment_search")){
				//검색화면 일때 화면닫기
				LogUtil.d(tag, "onBackPressed 검색화면 일때 화면닫기");
				// On the search screen only the fragment handles back; a null listener throws
				// here.
				onActionListener.onBack();
				
			}
			LogUtil.d(tag, "onBackPressed rl_searchview_area 닫기");
			
		} else {
			// 메시지 액션 모드.
			if (this.onActionListener != null) {
				this.onActionListener.onBack();
				LogUtil.d(tag, "onBackPressed 프래그먼트의 팝업 닫기");
				
			} else{
				LogUtil.d(tag, "onBackPressed 프래그먼트 닫기");
				super.onBackPressed();
			}
			
		}
	}

	public void deleteContentCompanyResult(Boolean bool){

		if(bool){
			deleteConfirmArea.setVisibility(View.GONE);
			ToastUtil.show(appContext, getResources().getString(R.string.msg_delete_all_done));
			// The count is reset to "0" before navigating back so the previous screen does not
			// show the deleted messages' count.
			setCurrentCompanyContentCount("0");
			// After a successful delete-all, the back step leaves the now-empty message list.
			onBackPressed();
		}else{
			deleteConfirmArea.setVisibility(View.GONE);
		}
	}
	
	/**
	 * controller result call
	 * @param bool 삭제 성공 여부
	 */
	public void deleteRecentQueryResult(Boolean bool){
		if(bool){
			// On success the recent-query list is reloaded from the controller so the deleted row
			// disappears.
			loadRecentQueries();
		}else{
			deleteConfirmArea.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 이미지 다운로드 요청
	 * @param imageUrl 이미지 주소
	 */
	public void eventImageDownload(String imageUrl) {
		LogUtil.d(tag, "AZMSGActivity eventImageDownload imageUrl : " + imageUrl);
		controller.eventImageDownload(imageUrl);
	}
	
	/**
	 * 검색어 데이터 세팅.
	 */
	private void loadRecentQueries() {
		LogUtil.d(tag, "[SEARCH_TEST] setRecentQueryData");
		recentQueryArea.setVisibility(View.VISIBLE);
		// This empty list is replaced at once by the controller's list; a null result throws on
		// size below.
		recentQueries = new ArrayList<RecentQueryVo>();
		recentQueries = controller.getRecentQueryList();
		LogUtil.d(tag, "[SEARCH_TEST] setRecentQueryData mRecentQueryVoList.size()= " + recentQueries.size());

		if (recentQueries.size() > 0) {
			recentQueryList.setVisibility(View.VISIBLE);
			setupRecentQueryAdapter();
		} else {
			recentQueryList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 최근 검색어 리스트 어답터 세팅.
	 */
	private void setupRecentQueryAdapter() {
		LogUtil.d(tag, "[SEARCH_TEST] setRecentQueryAdapting");
		// The adapter is created once and reads recentQueries at call time, so reassigning the
		// field then notifying is enough to refresh it.
		if(recentQueryAdapter == null) {
			recentQueryAdapter = new RecentQueryAdapter();
			recentQueryList.setAdapter(recentQueryAdapter);
		}
		recentQueryAdapter.notifyDataSetChanged();
		LogUtil.d(tag, "[SEARCH_TEST] setRecentQueryAdapting notifyDataSetChanged 안함");
	}
	
	/**
	 * 최근 검색어 리스트 어답터.
	 */
	public class RecentQueryAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		
		public RecentQueryAdapter() {
			LogUtil.d(tag, "ListAdapter()");
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.d(tag, "ListAdapter getView");
			final RecentQueryHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_recent_query, parent, false);
				
				holder = new RecentQueryHolder();
				
				holder.rowArea = (RelativeLayout)convertView.findViewById(R.id.rl_row_recentquery_area);
				holder.queryText = (TextView)convertView.findViewById(R.id.tv_recent_query);
				holder.deleteButtonArea = (RelativeLayout)convertView.findViewById(R.id.rl_query_delete_btn);

				holder.queryText.setTypeface(boldFont);
				
				convertView.setTag(holder);
			} else {
				holder = (RecentQueryHolder) convertView.getTag();
			}
			// Rows read the shared recentQueries field; position must be below its current size.
			final RecentQueryVo recentQueryVo = recentQueries.get(position);
			final String query = recentQueryVo.getQuery();
			final String queryId = recentQueryVo.getId();
			holder.queryText.setText(query);
			holder.deleteButtonArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d(tag, "ListAdapter getView onClick rl_query_delete_btn");
					LogUtil.d(tag, "ListAdapter getView query: " + query + ", _id: " + queryId + " 검색어 삭제 시도");
					try {
						// The result comes back through deleteRecentQueryResult; only a thrown
						// exception hides the confirm area here.
						controller.deleteRecentQuery(queryId);
					} catch (Exception e) {
						e.printStackTrace();
						deleteConfirmArea.setVisibility(View.GONE);
					}
				}});
			holder.rowArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d(tag, "ListAdapter getView onClick rl_row_recentquery_area "+"searchview에 query: " + query + " 세팅");
					// false only fills the search box; it does not submit the query.
					searchView.setQuery(query, false);
				}});
			
			return convertView;
		}
												
		@Override
		public int getCount() {
			return recentQueries.size();
		}

		@Override
		public Object getItem(int position) {
			return recentQueries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}
	}
	
	/**
	 * 최근 검색어 Row 홀더.
	 */
	public static class RecentQueryHolder {
		RelativeLayout rowArea			= null;
		TextView queryText				= null;
		RelativeLayout deleteButtonArea	= null;

		private RecentQueryHolder() {
		}
	}
	
	/**
	 * 이미지 크게보기.(activity or fragment call)
	 * @param show 보이기 여부
	 */
	public void showFullImageArea(boolean show, ArrayList<String> mmsimgList, int index) {
		LogUtil.d(tag, "showFullImageArea showFlag: " + show + ", currentIndex: " + index + ", mmsimgList: " + mmsimgList);
		// The viewer opens only for a non-empty list; any other call, including show true with an
		// empty list, closes it and clears its pages.
		if (show && mmsimgList != null && mmsimgList.size() > 0) {
			setImagePagerAdapting(mmsimgList, index);
			fullImageArea.setVisibility(View.VISIBLE);
		} else {
			fullImageArea.setVisibility(View.GONE);
			fullImageViewPager.removeAllViews();
			LogUtil.d(tag, "showFullImageArea removeAllViews");
		}
	}
	
	/**
	 * 이미지 보여주는 어답터 세팅.
	 * @param mmsimgList
	 * @param currentIndex
	 */
	public void setImagePagerAdapting(final ArrayList<String> mmsimgList, final int currentIndex) {
		LogUtil.d(tag, "setImagePagerAdapting currentIndex: " + currentIndex);
		// Adapter setup is posted so it runs on the main thread; the index is applied after the
		// adapter so the pager has pages to select.
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(tag, "setImagePagerAdapting vp_image set");
				imagePagerAdapter = new ImagePagerAdapter(appContext, mmsimgList);
				fullImageViewPager.setAdapter(imagePagerAdapter);
				LogUtil.d(tag, "setImagePagerAdapting vp_full_image.getCurrentItem(): " + fullImageViewPager.getCurrentItem());
				fullImageViewPager.setCurrentItem(currentIndex);
				LogUtil.d(tag, "setImagePagerAdapting vp_full_image.getCurrentItem(): " + fullImageViewPager.getCurrentItem());
			}
		});
	}
	
	/**
	 * 이미지 보여주는 어답터.
	 */
		public class ImagePagerAdapter extends PagerAdapter {
			
			ArrayList<String> imageList;
			private Context context;
			private LayoutInflater inflater;

			public ImagePagerAdapter(Context context, ArrayList<String> imageList) {
				LogUtil.d(tag, "ImagePagerAdapter");
				this.context = context;
				this.imageList = new ArrayList<String>();
				// The list is stored by reference, so later changes by the caller change what the
				// pager shows.
				this.imageList = imageList;
			}

			@Override
			public boolean isViewFromObject(View v, Object obj) {
				return v == obj;
			}

			@Override
			public int getCount() {
				return imageList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages leaving the pager are removed here; the rest are cleared when the viewer
				// closes through removeAllViews.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LogUtil.d(tag, "ImagePagerAdapter instantiateItem");

				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.item_full_image, container, false);
				ImageView image = (ImageView) v.findViewById(R.id.iv_full_image);
				// Only the file name of each entry is used; images are looked up under
				// files/az/image and a missing file leaves the page blank.
				String mmsimg = FileUtil.getFileName(imageList.get(position));
				try {
					LogUtil.d(tag, "ImagePagerAdapter instantiateItem mmsimg1 세팅 시도");
				    LogUtil.d(tag,"ImagePagerAdapter instantiateItem mmsimg= " + mmsimg);
				    String MMSIMG_PATH=getFilesDir() + "/az/image/" + mmsimg;
				    LogUtil.d(tag,"ImagePagerAdapter instantiateItem MMSIMG_PATH= " +  MMSIMG_PATH);
					File file_mmsimg = new File(MMSIMG_PATH);

					if(mmsimg != null && !mmsimg.isEmpty()){
						if (file_mmsimg.exists()){
							// The second argument is passed on to BitmapUtil.decodeFile as given.
							image.setImageBitmap(BitmapUtil.decodeFile(MMSIMG_PATH, 2500));
					        LogUtil.d(tag,"ImagePagerAdapter instantiateItem mmsimg 세팅");
						}else{
					        LogUtil.d(tag,"ImagePagerAdapter instantiateItem mmsimg 파일 없음");
						}
					}else{
				        LogUtil.d(tag,"ImagePagerAdapter instantiateItem mmsimg 파일명 없음");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
								
				container.addView(v);
				
				return v;
			}
		}

	/**
	 * activity <----> fragment
	 * 설정메뉴 호출.
	 * @param menu_num
	 */
	public void showSettingsScreen(int menu_num) {
		LogUtil.d(tag,"showSettingsScreen menuNum = " + menu_num);
	}

	/**
	 * UI 초기화(onClick과 연계)
	 */
	private void initViews() {
		LogUtil.d(tag, "setLayout");
		//////////////////////////프로그래스바//////////////////////////
		progressBar = (ProgressBar)findViewById(R.id.pb_progress);		// 검색화면 - 뷰 - 로딩화면
		
		//////////////////////////검색 중 클릭방어/////////////////////
		backGuardArea = (FrameLayout)findViewById(R.id.fl_back_guard_area);		// 검색화면 - 최근 검색화면에서 클릭 방어 뒷배경.
		backGuardArea.setOnClickListener(this);					// 검색중 클릭 방어(오버레이)
		
		searchBackButton = (ImageView)findViewById(R.id.iv_search_back_button);	// 검색화면 - top build- 뒤로가기 버튼.
		searchBackButton.setOnClickListener(this);
		msgBackButton = (ImageView)findViewById(R.id.iv_msg_top_back_button);		// 메세지화면 top build 뒤로가기 버튼.
		msgBackButton.setOnClickListener(this);
		
		//////////////////////////이미지창/////////////////////////////
		fullImageArea = (RelativeLayout)findViewById(R.id.rl_full_image_area);	// 메세지화면 - 이미지 영역 - 전체 화면으로 볼때.
		fullImageArea.setOnClickListener(this);					// 뒷화면 클릭 방어
		fullImageViewPager = (AZViewPager)findViewById(R.id.vp_full_image);	// 메쎄지화면 - 이미지 영역 - 이미지 아답터.
		closeFullImageButton = (Button)findViewById(R.id.bt_close_full_image_area);		// 메세지화면 - 이미지 영역 - 닫기 버튼.
		closeFullImageButton.setOnClickListener(this);

																
		//////////////////////////버튼들/////////////////////////////
		settingButton = (ImageView)findViewById(R.id.iv_msg_top_setting_button);		// 메세지화면////설정화면 설정 버튼.
		settingButton.setOnClickListener(this);
		faqButton = (ImageView)findViewById(R.id.iv_msg_top_faq_button);
		faqButton.setOnClickListener(this);
		deleteAllButton = (ImageView)findViewById(R.id.iv_msg_top_delete_all_button);
		deleteAllButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.tv_title_name);
		titleText.setTypeface(regularFont);

		// 전체삭제 팝업
		deleteConfirmArea = (RelativeLayout)findViewById(R.id.rl_all_delete2_area_frame);		// 메세지화면 - 전체 삭제 메시지 영역.
		deleteConfirmArea.setOnClickListener(this);							// 전체 삭제 나타날때 뒷배경 눌리는것 방어하기 위해서.
		allDeletePopupFrame = (LinearLayout)findViewById(R.id.ll_all_delete2_popup_frame);		// 메세지화면 - 전체 삭제 팝업 프레임.
		allDeletePopupFrame.setOnClickListener(this);						// 전체 삭제 나타날때 팝업 눌리는것 방어하기 위해서.
		allDeleteCancelButton = (FrameLayout)findViewById(R.id.fl_all_delete_cancle_button);	// 메세지화면 - 전체 삭제 팝업 - 취소 버튼.
		allDeleteCancelButton.setOnClickListener(this);
		allDeleteOkButton = (FrameLayout)findViewById(R.id.fl_all_delete_ok_button);		// 메세지화면 - 전체 삭제 팝업 - 확인 버튼.
		allDeleteOkButton.setOnClickListener(this);
		deleteCountText = (TextView)findViewById(R.id.tv_delete_count);
		headerLabel1 = (TextView)findViewById(R.id.tv_label1);
		headerLabel2 = (TextView)findViewById(R.id.tv_label2);
		headerLabel3 = (TextView)findViewById(R.id.tv_label3);
		headerLabel4 = (TextView)findViewById(R.id.tv_label4);
		headerLabel5 = (TextView)findViewById(R.id.tv_label5);
		headerLabel6 = (TextView)findViewById(R.id.tv_label6);
		headerLabel7 = (TextView)findViewById(R.id.tv_label7);

		deleteCountText.setTypeface(regularFont);
		headerLabel1.setTypeface(regularFont);
		headerLabel2.setTypeface(regularFont);
		headerLabel3.setTypeface(regularFont);
		headerLabel4.setTypeface(regularFont);
		headerLabel5.setTypeface(regularFont);
		headerLabel6.setTypeface(regularFont);
		headerLabel7.setTypeface(regularFont);
		
		
		
		//////////////////////////검색창/////////////////////////////
		recentQueryList		= (ListView)findViewById(R.id.lv_recent_query);
		recentQueryArea		= (RelativeLayout)findViewById(R.id.rl_recent_query_area);
		
		searchViewArea = (RelativeLayout) findViewById(R.id.rl_searchview_area);
		searchButton = (ImageView)findViewById(R.id.iv_search_button);
		searchView = (SearchView) findViewById(R.id.sv_search);
		
		// 검색화면
		searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
		searchEditText.setHint(getResources().getString(R.string.search_hint));
		searchEditText.setTypeface(regularFont);

		// The icon is fixed to the inactive magnifier drawable.
		int searchIconId;
		searchIconId = R.drawable.ic_magnifier_dead;
		ImageView iconButton =(ImageView) findViewById(R.id.iv_search_mag_icon);
		iconButton.setImageDrawable(getResources().getDrawable(searchIconId));
		LogUtil.d(tag, "setLayout search_button 숨김처리");
		searchButton.setOnClickListener(this);
		
		// 검색 화면의 버튼 액션(최근 검색어 이벤트)
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				LogUtil.d(tag, "onQueryTextSubmit searchView query: " + query);
				recentQueryArea.setVisibility(View.GONE);
				
				// 입력된 검색어가 포함된 메세지 리스트 요청.
				startPrograssDalog();
				sendSearchBroadcast(query);
				try {
					LogUtil.d(tag, "onQueryTextSubmit searchView 최근 검색어 추가 query: " + query);
					RecentQueryVo recentQueryVo = new RecentQueryVo();
					recentQueryVo.setQuery(query);
					recentQueryVo.setReserved1("empty1");
					recentQueryVo.setReserved2("empty2");
					controller.addRecentQuery(recentQueryVo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				endPrograssDalog();
				// false leaves default SearchView handling in place after submit.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				LogUtil.d(tag, "onQueryTextChange searchView newText: " + newText);
				String currentFragment;
				// Clearing the text brings back the recent-query list, but only on the search
				// screen.
				if(newText.isEmpty()) {
					//입력된 검색어가 없을때 최근 검색어 리스트 보여주기.
					currentFragment = getCurrentFragment();
					LogUtil.d(tag, "onQueryTextChange searchView currentFragment= " + currentFragment);
					if(currentFragment.equals("fragment_search")) {
						LogUtil.d(tag, "onQueryTextChange searchView 최근 검색어 영역 보이기");
						loadRecentQueries();
					}
				}
				return false;
			}
		});

		////////////////////복사와 삭제 팝업///////////////////
		dimOverlay = findViewById(R.id.v_dim_background);				// 복사와 삭제 프래그먼트 닫기 위해서
		copyDeleteArea = (RelativeLayout)findViewById(R.id.rl_copyanddelete_area_frame);		// 메세지화면 - 복사와 삭제 화면
		copyDeleteArea.setOnClickListener(this);						// 복사와 삭제 프래그먼트 닫기 위해서
		
		deleteButton = (ImageView)findViewById(R.id.iv_delete_button);				// 메세지화면 - 복사와 삭제 화면 - 삭제 버튼.
		deleteButton.setOnClickListener(this);
		copyButton = (ImageView)findViewById(R.id.iv_copy_button);					// 메세지화면 - 복사와 삭제 화면 - 복사 버튼.
		shareButton = (ImageView)findViewById(R.id.iv_share_button);
		
		deleteAreaFrame = (RelativeLayout)findViewById(R.id.rl_delete2_area_frame);		// 메세지화면 - 복사와 삭제 화면 - 삭제 버튼 화면.
		deleteAreaFrame.setOnClickListener(this);
		deleteCancelButton = (FrameLayout)findViewById(R.id.fl_delete_cancle_button);		// 메세지화면 - 복사와 삭제 화면 - 삭제 버튼 화면 - 취소 버튼.
		deleteCancelButton.setOnClickListener(this);
		// The OK button gets its listener only through setDeleteMsgOkBtn, so it does nothing until
		// a message has been long-pressed.
		deleteOkButton = (FrameLayout)findViewById(R.id.fl_delete_ok_button);			// 메세지화면 - 복사와 삭제 화면 - 삭제 버튼 화면 - 확인 버튼.
		
	}

	/**
	 * 초기화 (핵심 기능)
	 */
	private void initServices() {
		LogUtil.d(tag, "init");
		// The application context is used for toasts, broadcasts and the controller so they do not
		// hold this activity.
		appContext = getApplicationContext();

		// initServices must run before initViews, which reads the fonts created here, and before
		// controller.initialize in onCreate.
		controller = new AZController(appContext, getIntent(), this);
		// 키보드 매니저 객체
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		prefManager = new PrefManager(appContext);
		regularFont = Typeface.createFromAsset(getAssets(), "fonts/NanumBarunGothic_0.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "fonts/NanumBarunGothicBold_0.ttf");
	}

	/**
	 * 프로그레스바 끄기.
	 */
	public void endPrograssDalog() {
		LogUtil.d(tag, "endPrograssDalog");
		new Handler(appContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	
	/**
	 * 프로그레스바 키기.
	 */
	public void startPrograssDalog() {
		LogUtil.d(tag, "startPrograssDalog");
		new Handler(appContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 뒷배경 보이기
	 * @param visible_flag
	 */
	public void setBackGuardAreaVisible(boolean visible_flag) {
		LogUtil.d(tag, "setBackGuardArea visible_flag= " + visible_flag);
		if(visible_flag) {
			backGuardArea.setVisibility(View.VISIBLE);
			LogUtil.d(tag, "setBackGuardArea VISIBLE");
		} else {
			backGuardArea.setVisibility(View.GONE);
			LogUtil.d(tag, "setBackGuardArea GONE");
		}
	}
	
	/**
	 * 최근 검색어 숨기기
	 */
	public void setRecentQueryAreaGone() {
		LogUtil.d(tag, "setRecentQueryAreaGone");
		if(recentQueryArea.getVisibility() == View.VISIBLE) {
			LogUtil.d(tag, "setRecentQueryAreaGone 최근 검색어 영역 숨기기");
			recentQueryArea.setVisibility(View.GONE);
		}
	}

	// 화면 버튼 클릭 처리
	@Override
	public void onClick(View v){

		LogUtil.d(tag, "onClick");

		// The first chain handles top bar buttons; the later independent if blocks handle popups,
		// so each id matches only one branch.
		if (v.getId() == R.id.iv_msg_top_back_button||
            v.getId() == R.id.iv_search_back_button) {									// 메세지화면.
		LogUtil.d(tag, "onClick iv_msg_top_back_button or iv_search_back_button");
			onBackPressed();
			
		}  else if (v.getId() == R.id.iv_msg_top_setting_button) {// 설정화면.
			LogUtil.d(tag, "onClick iv_msg_top_setting_button");
			PopupMenu popupMenu = new PopupMenu(this, v);
			LogUtil.d(tag, "onClick tvLinkify1");
			getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
			LogUtil.d(tag, "onClick tvLinkify2");
			popupMenu
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							LogUtil.d(tag, "onMenuItemClick tvLinkify");
							if (item.getItemId() == R.id.menu_settings_1) {
								showSettingsScreen(1);
							}
							if (item.getItemId() == R.id.menu_settings_3) {
								showSettingsScreen(3);
							}
							if (item.getItemId() == R.id.menu_settings_4) {
								showSettingsScreen(4);
							}
							if (item.getItemId() == R.id.menu_create_shortcut) {
								createShortCut();
							}
							// false lets the menu run its default handling for the item.
							return false;
						}
					});
			LogUtil.d(tag, "onClick tvLinkify3");
			popupMenu.show();
			LogUtil.d(tag, "onClick tvLinkify4");
			
		} else if (v.getId() == R.id.iv_msg_top_faq_button) {// 도움말.
			LogUtil.d(tag, "onClick iv_msg_top_faq_button");
			controller.loadUrl("https://support.example/app/faq.do");
			
		} else if (v.getId() == R.id.iv_msg_top_delete_all_button) {				// 전체 삭제 버튼.
			LogUtil.d(tag, "onClick iv_msg_top_delete_all_button");
			// The name is captured before posting so the popup matches the screen shown at the
			// time of the click.
			final String fragmentName = getCurrentFragment();
			LogUtil.d(tag, "onClick iv_msg_top_delete_all_button currentFragment= " + fragmentName);
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Message list asks to delete the whole chat room with its count; detail
					// screen asks to delete the single message.
					if (fragmentName.equals("fragment_msglist")) {
						//현재 업체명의 대화방 삭제하기
						final String content_count = getCurrentCompanyContentCount();
						LogUtil.d(tag,"onClick iv_msg_top_delete_all_button content_count= "+content_count);
						deleteCountText.setText(content_count);
						deleteConfirmArea.setVisibility(View.VISIBLE);
					} else if (fragmentName.equals("fragment_msgdetail")) {
						// 삭제 영역 보이기
						setVisibilityDeleteArea(true);
					}
				}
			});
				
		} else if (v.getId() == R.id.iv_search_button) {// 검색 버튼 클릭시 검색 위젯 나타남.
			LogUtil.d(tag, "onClick iv_search_button");
			String currentFragment = getCurrentFragment();
			LogUtil.d(tag, "onClick iv_search_button currentFragment= " + currentFragment);
			if (currentFragment.equals(
					"fragment_companylist")) {			// 업체명 검색화면으로 이동
				LogUtil.d(tag, "onClick iv_search_button 검색화면으로 이동 처리");
				goSearchFragment();
			} else if (currentFragment.equals(
					"fragment_msglist")) {			// 메세지 리스트에 검색창 보이기
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						searchViewArea.setVisibility(View.VISIBLE);
						// 검색창 포커스 주기
						searchEditText.requestFocus();
						// 키보드 보이기
						inputMethodManager.toggleSoftInput(0, 0);

					}
				});
			}
			
		}
		
		// 메세지 화면 - 복사와 삭제 화면의 삭제 버튼 처리.
		// 삭제 버튼 화면.
		if (v.getId() == R.id.fl_delete_cancle_button) {
			LogUtil.d(tag, "onClick fl_delete_cancle_button");
			setVisibilityDeleteArea(false);
		} 
		
		// 메세지 화면 - 전체 삭제 처리.
		// 전체 삭제 프래그먼트 배경 클릭
		// 전체 삭제 버튼.
		if (v.getId() == R.id.rl_all_delete2_area_frame){
			LogUtil.d(tag, "onClick rl_delete2_area_frame");
			deleteConfirmArea.setVisibility(View.GONE);
		} else if (v.getId() == R.id.ll_all_delete2_popup_frame){
			// Clicks on the popup body are consumed here so they do not reach the frame behind and
			// close it.
			LogUtil.d(tag, "onClick ll_all_delete2_popup_frame");
		} else if (v.getId() == R.id.fl_all_delete_cancle_button) {
			LogUtil.d(tag, "onClick fl_all_delete_cancle_button");
			deleteConfirmArea.setVisibility(View.GONE);
		} else if (v.getId() == R.id.fl_all_delete_ok_button) {
			LogUtil.d(tag, "onClick fl_all_delete_ok_button");
			try {
				// Success and failure return through deleteContentCompanyResult; only a thrown
				// exception closes the popup here.
				controller.deleteAllContents();
			} catch (Exception e) {
				e.printStackTrace();
				deleteConfirmArea.setVisibility(View.GONE);
			}
		}
		
		// 이미지 크게 보기.
		if (v.getId() == R.id.rl_full_image_area) {
			// Consumes touches so views behind the full image are not clicked.
			LogUtil.d(tag, "onClick rl_full_image_area");
			
		} else if (v.getId() == R.id.bt_close_full_image_area) {
			LogUtil.d(tag, "onClick bt_close_full_image_area");
			showFullImageArea(false, null, 0);
			
		} else if (v.getId() == R.id.fl_back_guard_area) {
			LogUtil.d(tag, "onClick fl_back_guard_area");
		}
		
		// 복사와 삭제 선택.
		if (v.getId() == R.id.rl_copyanddelete_area_frame){
			LogUtil.d(tag, "onClick rl_copyanddelete_area_frame");
			dimOverlay.setVisibility(View.GONE);
			copyDeleteArea.setVisibility(View.GONE);
		}

		// 복사와 삭제 화면의 삭제 버튼 처리.
		// 삭제 버튼 화면.
		if (v.getId() == R.id.iv_delete_button) {
			LogUtil.d(tag, "onClick iv_delete_button");
			copyDeleteArea.setVisibility(View.GONE);
			setVisibilityDeleteArea(true);
		} else if (v.getId() == R.id.rl_delete2_area_frame) {
			LogUtil.d(tag, "onClick rl_delete2_area_frame");
			setVisibilityDeleteArea(false);
		}
	}

	/**
	 * 삭제 영역 보이기
	 * @param flag
	 */
	public void setVisibilityDeleteArea(boolean flag) {
		LogUtil.d(tag, "setVisibilityDeleteArea flag= " + flag);
		if(flag) {
			dimOverlay.setVisibility(View.VISIBLE);
			deleteAreaFrame.setVisibility(View.VISIBLE);
		} else {
			dimOverlay.setVisibility(View.GONE);
			deleteAreaFrame.setVisibility(View.GONE);
		}
	}
		
	
	/**
	 * 타이틀바 네임 변경.
	 * @param title_name
	 */
	public void setTitleName(final String title_name) {
		LogUtil.d(tag, "setTitleName title_name= " + title_name);
		
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				titleText.setText(title_name);
			}
		});
	}
	
	/**
	 * 프래그먼트에 따라 베이스 레이아웃 설정
	 * - 검색창, 삭제 버튼 등을 해당 화면에만 띄우기 위함
	 */
	public void setBaseLayout() {
		
		final String fragmentName = getCurrentFragment();
		LogUtil.d(tag, "setBaseLayout currentFragment= " + fragmentName);
		// UI changes are posted to the main thread, so this may be called from any thread after a
		// fragment switch.
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The touch guard is cleared on every screen change.
				setBackGuardAreaVisible(false);
				// 각 프래그먼트 마다 UI 설정
				switch (fragmentName) {
					case "fragment_search": // 검색화면.
	
						// 검색 버튼, 설정 및 도움말 GONE
						searchView.setQuery("", false);
						// 최근 검색어 보이기
						loadRecentQueries();
						
						searchButton.setVisibility(View.GONE);
						searchViewArea.setVisibility(View.VISIBLE);
						
						settingButton.setVisibility(View.GONE);
						faqButton.setVisibility(View.GONE);
						deleteAllButton.setVisibility(View.GONE);
						
						// 검색창 포커스 주기
						searchEditText.requestFocus();
						// 키보드 보이기
						inputMethodManager.toggleSoftInput(0, 0);
						
						LogUtil.d(tag, "[SEARCH_TEST] setBaseLayout 포커스 직접 안주기 테스트2");
						break;
	
					case "fragment_msglist": // 메세지 리스트화면.
						// 프래그먼트 뒤에 열려있는 검색창 GONE
						searchView.setQuery("", false);
						
						searchButton.setVisibility(View.VISIBLE);
						searchViewArea.setVisibility(View.GONE);
						
						settingButton.setVisibility(View.GONE);
						faqButton.setVisibility(View.GONE);
						
						deleteAllButton.setVisibility(View.VISIBLE);
						
						break;
	
					case "fragment_companylist": // 업체명 리스트 화면.
						// 전체 삭제 버튼 GONE
						// 검색 버튼, 설정 버튼, 도움말 VISIBLE
						
						searchButton.setVisibility(View.VISIBLE);
						searchViewArea.setVisibility(View.GONE);
						settingButton.setVisibility(View.VISIBLE);
						faqButton.setVisibility(View.VISIBLE);
						deleteAllButton.setVisibility(View.GONE);
						break;
	
					case "fragment_msgdetail": // 타임라인 화면.
						// 검색-설정-도움말 버튼 GONE
						// 전체 삭제 버튼 VISIBLE
						
						searchButton.setVisibility(View.GONE);
						searchViewArea.setVisibility(View.GONE);
						settingButton.setVisibility(View.GONE);
						faqButton.setVisibility(View.GONE);
						deleteAllButton.setVisibility(View.VISIBLE);
						break;

					case "fragment_userinfoinsert": // 사용자 정보 입력 화면.

						searchButton.setVisibility(View.GONE);
						searchViewArea.setVisibility(View.GONE);
						settingButton.setVisibility(View.GONE);
						faqButton.setVisibility(View.GONE);
						deleteAllButton.setVisibility(View.GONE);
						break;

					default:
						// Unknown fragment names leave the top bar as it was.
						break;
				}
			}
		});
	}

	/**
	 * 바로가기 생성 요청
	 */
	public void createShortCut(){
		LogUtil.d(tag, "createShortCut");
		controller.createShortCut();
	}
	
	public void setOnKeyBackPressedListener(onActionListener listener) {
		LogUtil.d(tag, "setOnKeyBackPressedListener");
		// A fragment registers itself here; only the last registered listener receives back and
		// delete events.
		this.onActionListener = listener;
	}
	
}
