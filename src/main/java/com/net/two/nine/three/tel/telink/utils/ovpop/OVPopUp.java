package com.net.two.nine.three.tel.telink.utils.ovpop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full Screen위에서 작동하는 팝업창
 *  - 3가지 모드에 따라 팝업의 사이즈 결정 및 위치 계산
 *  
 *  Mode 설명
 *  	1) MODE_NOT_SIZE (action view의 size 따라감. 기준 : contentView의 size를 WRAP_CONTENT로 설정)
 *  		- Required param : View targetView, View contentView, Window window
 *  		
 *  	2) MODE_WIDTH_SIZE (action view의 width만 넘어온 Size로 적용. 기준 : contentView의 size를 widthSize로 설정, height는 WRAP_CONTENT로 설정. MATCH_PARENT가 넘어올 경우 -1로 적용)
 *  		- Required param : View targetView, View contentView, int aViewWidth(width), Window window
 *  
 *  	3) MODE_ACT_SIZE (action view의 size를 바꿔려고 설정한다면 aViewWidth & aViewHeight 필요)
 *  		- Required param : View targetView, View contentView, int aViewWidth, int aViewHeight, Window window
 */
public class OVPopUp {
	
	/* Mode */
	private static final int MODE_NOT_SIZE = 810000;   // 팝업창의 size값을 자동배정으로 설정하는 mode값 (action별 size변경 필요없을 때 default)
	private static final int MODE_WIDTH_SIZE = 810001; // 팝업창의 width값만 직접 입력해 설정해주는 mode값
	private static final int MODE_ACT_SIZE = 810002;   // 팝업창의 size값(width, height) 를 입력하여 사용할 때의 mode값

	/* Parents */
	private Context mContext = null;     // Parents Context
	private View mTargetView = null;     // 팝업창을 띄어줄 버튼 뷰 (팝업창의 위치를 정해줄 기준이 되는 버튼)
	private View mActionView = null;     // 팝업창에 표시 될 뷰(보여지게 될 팝업창)
	private ActionDialog mActionDialog = null; // 팝업창을 사용할 Dialog
	private Window mWindow = null;       // dialog를 사용하는 activity의 window

	/* Pop-up display */
	private int popUpMode = 0;           // 팝업창을 보이게 할 모드(타겟뷰의 위치를 기준으로 팝업창을 절대 위치 설정, 화면을 벗어나는 경우 다른 위치로 셋팅 될 수 있음)
	private int[] locationTarget = new int[2];  // 0:x좌표, 1:y좌표
	private int widthTarget = 0;         // 타겟뷰의 가로 길이
	private int heightTarget = 0;        // 타겟뷰의 세로 길이
	private int widthAction = 0;         // 비율에 따라 변경된 가로 길이
	private int heightAction = 0;        // 비율에 따라 변경된 세로 길이
	private int statusBarHeight = 0;     // 상단 Notification 바의 높이
	
	/* pop-up position */
	public static final int DIRECTION_TOP_LEFT = 800100;     // 팝업창이 위쪽, 좌측 정렬 기준점 위치
	public static final int DIRECTION_TOP_RIGHT = 800101;    // 팝업창이 위쪽, 우측 정렬 기준점 위치
	public static final int DIRECTION_BOTTOM_LEFT = 800102;  // 팝업창이 아래쪽, 좌측 정렬 기준점 위치
	public static final int DIRECTION_BOTTOM_RIGHT = 800103; // 팝업창이 아래쪽, 우측 정렬 기준점 위치
	public static final int DIRECTION_LEFT_TOP = 800104;     // 팝업창이 좌측, 상단 정렬 기준점 위치
	public static final int DIRECTION_LEFT_BOTTOM = 800105;  // 팝업창이 좌측, 하단 정렬 기준점 위치
	public static final int DIRECTION_RIGHT_TOP = 800106;    // 팝업창이 우측, 상단 정렬 기준점 위치
	public static final int DIRECTION_RIGHT_BOTTOM = 800107; // 팝업창이 우측, 하단 정렬 기준점 위치
	private int showDirecFlag = 0;
	
	/* Pop-up animation */
	private int showAnimRes = -1;        // 팝업창이 나타날 때의 에니메이션 파라미터
	
	/* Special mode */
	private boolean isFullView = false;  // 상단 알림바가 없는 화면
	private OnTargetBtnClickListener targetListener = null; // 타겟 버튼의 클릭 시 이벤트(토글 방식으로 설정)
	
	/* an event when canceled the dialog(눌러서 꺼질 때도 있는 방식(특징))
	 * @param [DialogInterface]dialog - 취소 시 notify하고 있던 dialog
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if (targetListener != null) {
				targetListener.onCloseEvent();
			}
			
		}
	};
	
	
	/**
	 * 생성자(Mode 설정이 불필요한 케이스, 팝업창의 위치가 action별로 필요하지 않아 기본으로 타겟뷰 아래쪽에 생기는 것으로 설정)
	 * 
	 * @param [Context]context - 팝업창을 띄어줄 액티비티의 컨텍스트
	 * @param [View]targetView - 팝업창을 띄어주는 대상
	 * @param [View]actionView - 팝업창에 표시될 뷰(보예질 팝업창)
	 * @param [Window]window - dialog띄우물 activity의 window
	 */
	public OVPopUp(Context context, View targetView, View actionView, Window window) {
		this.popUpMode = MODE_NOT_SIZE;
		this.mContext = context;
		this.mTargetView = targetView;
		this.mActionView = actionView;
		this.mWindow = window;
		// MATCH_PARENT here is only stored; MODE_NOT_SIZE never copies widthAction or heightAction
		// into the window params.
		this.widthAction = WindowManager.LayoutParams.MATCH_PARENT;
		this.heightAction = WindowManager.LayoutParams.MATCH_PARENT;
		
		// With a null target or action view, no dialog is created and no click handler is
		// attached; openPopup builds the dialog later on demand.
		if (mTargetView != null && mActionView != null) {
			mActionDialog = new ActionDialog(mContext);
			mActionDialog.setOnCancelListener(cancelListener);
			initOVPopUp();
		}
	}
	
	/**
	 * 생성자(width만 설정할 경우, height는 Match_Parent로 만드는 것으로 정의)
	 * 
	 * @param [Context]context - 팝업창을 띄어줄 액티비티의 컨텍스트
	 * @param [View]targetView - 팝업창을 띄어주는 대상
	 * @param [View]actionView - 팝업창에 표시될 뷰(보예질 팝업창)
	 * @param [int]aViewWidth - 팝업창에 width값
	 * @param [Window]window - dialog띄우물 activity의 window
 	 */
	public OVPopUp(Context context, View targetView, View actionView, int aViewWidth, Window window) {
		this.popUpMode = MODE_WIDTH_SIZE;
		this.mContext = context;
		this.mTargetView = targetView;
		this.mActionView = actionView;
		this.mWindow = window;
		this.widthAction = aViewWidth;
		this.heightAction = WindowManager.LayoutParams.MATCH_PARENT;
		
		if (mTargetView != null && mActionView != null) {
			mActionDialog = new ActionDialog(mContext);
			mActionDialog.setOnCancelListener(cancelListener);
			initOVPopUp();
		}
	}
	
	/**
	 * 생성자(size값을 지정할 경우)
	 * 
	 * @param [Context]context - 팝업창을 띄어줄 액티비티의 컨텍스트
	 * @param [View]targetView - 팝업창을 띄어주는 대상
	 * @param [View]actionView - 팝업창에 표시될 뷰(보예질 팝업창)
	 * @param [int]aViewWidth - 팝업창에 width값
	 * @param [int]aViewHeight - 팝업창에 height값
	 * @param [Window]window - dialog띄우물 activity의 window
	 */
	public OVPopUp(Context context, View targetView, View actionView, int aViewWidth, int aViewHeight, Window window) {
		this.popUpMode = MODE_ACT_SIZE;
		this.mContext = context;
		this.mTargetView = targetView;
		this.mActionView = actionView;
		this.mWindow = window;
		this.widthAction = aViewWidth;
		this.heightAction = aViewHeight;
		
		if (mTargetView != null && mActionView != null) {
			mActionDialog = new ActionDialog(mContext);
			mActionDialog.setOnCancelListener(cancelListener);
			initOVPopUp();
		}
	}
	
	/** 
	 * 타겟 뷰를 변경하여 팝업창을 새로운 타겟버튼 과 함께 수행 하고자 할 때 사용
	 * 
	 * @param [View]targetView - 기존의 targetView과 다른 View를 사용하기 위해 설정한 타겟뷰
	 */
	public void setTargetView(View targetView) {
		if (mTargetView != null && mActionView != null) {
			mTargetView.setOnClickListener(null);
		}
		this.mTargetView = targetView; 
		if (mTargetView != null && mActionView != null) {
			initOVPopUp();
		}
	}
	
	/**
	 * 팝업의 위치 조정 방향 고정
	 * 
	 * @param [int]dMode - 팝업의 방향을 결정하는 flag 값
	 */
	public boolean setDirectionOption(int dMode) {
		boolean isSet = false;
		
		// 설정 값이 MODE_NOT_SIZE가 아닐 때만 적용 가능
		// 8가지 direction이 아닐 경우 또한 적용 불가능
		if (popUpMode != MODE_NOT_SIZE) {
			// Depends on the eight DIRECTION constants being consecutive values from 800100 to
			// 800107.
			if (dMode >= DIRECTION_TOP_LEFT && dMode <= DIRECTION_RIGHT_BOTTOM) {
				this.showDirecFlag = dMode;
				isSet = true;
			} else {
				// An invalid value resets the flag to 0, which means default placement, and does
				// not keep the previous direction.
				this.showDirecFlag = 0;
			}
		}
		
		return isSet;
	}
	
	/**
	 * 팝업창이 나타날 때의 에니메이션 지정(필요 시 변경해서 사용)
	 * 
	 * @param [int]styleRes - 에니메이션의 style정의 합수 
	 */
	public void setPopUpAnimation(int styleRes) {
		this.showAnimRes = styleRes;
	}
	
	/**
	 * 팝업창에 표시되는 contentView의 width size변경
	 * 
	 * @param [int]width - 변경할 width size값
	 */
	public void changeActionViewWidth(int width) {
		this.widthAction = width;
	}
	
	/**
	 * 팝업창에 표시되는 contentView의 height size변경
	 * 
	 * @param [int]height - 변경할 height size값
	 */
	public void changeActionViewHeight(int height) {
		this.heightAction = height;
	}
	
	/** 
	 * 팝업창 닫기(필요 시만 사용)
	 */
	public void popupClose() {
		if (mActionDialog != null) {
			mActionDialog.cancel();
		}
	}
	
	/**
	 * 해당 팝업창이 보여지고 있는지 확인
	 * 
	 * @return [boolean]isShowing - 보여지고 있는 경우, 안보여지고 있는 경우를 구분해주는 return값
	 */
	public boolean isShowing() {
		return (mActionDialog == null) ? false : mActionDialog.isShowing();
	}
	
	/**
	 * 전체화면 형태로 설정(상태바 높이를 0으로 계산)
	 */
	public void setFullView() {
		isFullView = true;
	}
	
	/**
	 * 팝업창을 띄어주기 위한 View Click Event method
	 * EventHandler도 따로 생성 하지 않음
	 * 
	 * @param [View]v - target view
	 */
	public void openPopup(View v) {
		if (mActionDialog == null) {
			mActionDialog = new ActionDialog(mContext);
			mActionDialog.setOnCancelListener(cancelListener);
			// The status bar height is measured here only when the dialog was missing. Otherwise
			// it comes from the value posted by the ActionDialog constructor.
			getStatusBarSize();
		}
		// 타겟 View의 location을 읽어들인다.
		v.getLocationOnScreen(locationTarget);
		// 타겟 뷰의 가로 세로 길이 저장
		widthTarget = v.getWidth();
		heightTarget = v.getHeight();
		
		setLocation();
		
		// Acts as a toggle, so calling it again while the popup is shown closes it through cancel
		// and fires onCloseEvent.
		if (isShowing()) {
			mActionDialog.cancel();
		} else {
			mActionDialog.show();
			if (targetListener != null) {
				targetListener.onOpenEvent();
			}
		}
	}
	
	/**
	 * 팝업창을 띄어주기 위한 View Click Event method & 타겟 버튼 메소드 실행 시마다 Location값 다시 받아옴
	 * 
	 */
	private void initOVPopUp() {
		// Target btn click event handler
		mTargetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the first click after the dialog was missing, the target is not measured
				// again; setLocation uses whatever geometry is already stored.
				if (mActionDialog == null) {
					mActionDialog = new ActionDialog(mContext);
					mActionDialog.setOnCancelListener(cancelListener);
				} else {
					// 타겟 View의 location을 읽어들인다.
					mTargetView.getLocationOnScreen(locationTarget);
					// 타겟 뷰의 가로 세로 길이 저장
					widthTarget = mTargetView.getWidth();
					heightTarget = mTargetView.getHeight();
				}
				
				setLocation();
				
				// event
				if (isShowing()) {
					mActionDialog.cancel();
				} else {
					mActionDialog.show();
					if (targetListener != null) {
						targetListener.onOpenEvent();
					}
				}
			}
		});
	}
	
	
	/**
	 * 상단 상태바(notification Bar) 영역의 높이를 구한다.
	 */
	private void getStatusBarSize() {
		Rect rectgle = new Rect();
		mWindow.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// top을 이용해 화면 밖으로 나온 위치를 구한다.
		if (isFullView) {
			statusBarHeight = 0;
		} else {
			// The top of the visible frame gives the status bar height. Popup y values subtract it
			// because the dialog window starts below the bar, while getLocationOnScreen counts
			// from the screen top.
			statusBarHeight = rectgle.top;
		}
	}
	
	/**
	 * 팝업의 위치값 설정
	 * 	- 팝업은 상태바 영역을 벗어나는 곳에 설정된다.
	 * 	- type 값에 의해 위치가 결정된다. (타입이 제대로 넘어오지 않았을 경우 떄문에 default도 있다.)
	 * 
	 */
	private void setLocation() {
		// All the field changes below act on this copy and take effect only through setAttributes
		// at the end.
		WindowManager.LayoutParams params = mActionDialog.getWindow().getAttributes();
		// 기준점의 위치를 좌측 상단을 중심으로한다.
		mActionDialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
		
		// 좌측 상단 좌표를 기준으로 위치 고정, 고정 크기 설정
		switch (popUpMode) {
		case MODE_NOT_SIZE:  // width와 height모두 자동 배정
			// 타겟 뷰 아래쪽에 위치
			params.x = locationTarget[0];
			params.y = (locationTarget[1] - statusBarHeight) + heightTarget;
			if (showAnimRes != -1) { 
				params.windowAnimations = showAnimRes;
			}
			break;
			
		case MODE_WIDTH_SIZE:  // height만 자동 배정(width 값만 셋팅)
			CalculateLocation cl = new CalculateLocation(locationTarget, widthTarget, heightTarget, widthAction, heightAction, statusBarHeight);
			int[] popStartPosition = new int[2];
			
			// In this mode, top directions and the LEFT_BOTTOM/RIGHT_BOTTOM directions skip
			// CalculateLocation and params.width.
			if (showDirecFlag == DIRECTION_TOP_LEFT || showDirecFlag == DIRECTION_TOP_RIGHT) {
				int popHeight = heightAction;
				if (popHeight < 0) {
					mActionView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					popHeight = mActionView.getMeasuredHeight();
				}
				params.x = locationTarget[0];
				params.y = (locationTarget[1] - statusBarHeight) - popHeight;
			} else if (showDirecFlag == DIRECTION_LEFT_BOTTOM || showDirecFlag == DIRECTION_RIGHT_BOTTOM) {
				params.x = locationTarget[0];
				params.y = (locationTarget[1] - statusBarHeight) + heightTarget;
				
			} else {
				popStartPosition = cl.calculatePopUpShowPosition(showDirecFlag);
				params.width = widthAction;
				params.x = popStartPosition[0];
				params.y = popStartPosition[1];
			}
			
			if (showAnimRes != -1) {
				// 팝업창이 띄어질 animation(style) 설정
				params.windowAnimations = showAnimRes;
			}
			break;
			
		case MODE_ACT_SIZE:  // width & height 모두 settable
			CalculateLocation cl2 = new CalculateLocation(locationTarget, widthTarget, heightTarget, widthAction, heightAction, statusBarHeight);
			int[] popStartPosition2 = new int[2];
			// 사전에 설정한 direction값에 따라 위치 설정
			popStartPosition2 = cl2.calculatePopUpShowPosition(showDirecFlag);
			
			params.width = widthAction;
			params.height = heightAction;
			params.x = popStartPosition2[0];
			params.y = popStartPosition2[1];
			
			if (showAnimRes != -1) {
				// 팝업창이 띄어질 animation(style) 설정
				params.windowAnimations = showAnimRes;
			}
			break;
			
		default:
			break;
		}

		// 변경한 속성값을 적용
		mActionDialog.getWindow().setAttributes(params);
	}
	
	/** 
	 * 타겟뷰의 클릭 이벤트가 발생했을 때 추가적으로 발생하는 event list
	 * 
	 * @param [OnTargetBtnClickListener]listener - 사전에 정의해둔 커스텀 리스너명
	 */
	public void setTargetBtnListener(OnTargetBtnClickListener listener) {
		targetListener = listener;
	}
	
	
	/**
	 * 팝업 창을 보여주기 위한 Dialog Class
	 *  1. Dialog Theme값 설정
	 *  2. 기본 layout parameter 설정
	 */
	private class ActionDialog extends Dialog {

		/**
		 * 기본 생성자
		 * 
		 * @param context
		 */
		private ActionDialog(Context context) {
			super(context);
			
			// 1. Dialog Theme값 설정
			requestWindowFeature(Window.FEATURE_NO_TITLE);                  // dialog 위 타이틀바 없애기
			// Clearing the dim flag and using a transparent background keeps the activity behind
			// fully visible, so only the action view appears.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    // dialog 배경 색 없애기
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The action view becomes the dialog content; a view that already has a parent cannot
			// be added here.
			setContentView(mActionView);
			// A touch outside cancels the dialog, which reaches cancelListener and so
			// onCloseEvent.
			setCanceledOnTouchOutside(true);  // 화면 터치 시 dialog dismiss 설정

			// 팝업창을 띄어주는 대상의 Location값을 구한다.
			if (mTargetView != null) { 
				// Deferred with post until the target has been laid out; before layout, getWidth
				// and getHeight return 0.
				mTargetView.post(new Runnable() {
					public void run() {
						// 타겟 View의 location을 읽어들인다.
						mTargetView.getLocationOnScreen(locationTarget);
						// 타겟 뷰의 가로 세로 길이 저장
						widthTarget = mTargetView.getWidth();
						heightTarget = mTargetView.getHeight();
						
						getStatusBarSize();
					}
				});
			}
		}
	}
	
	
	/**
	 * 팝어창의 상태를 알리는 Listener Interface
	 * 
	 */
	public interface OnTargetBtnClickListener {
		void onOpenEvent();
		void onCloseEvent();
	}
	
}
