/*
 * Shows a full-screen translucent dialog holding a fixed-size announcement panel. The panel has a
 * grey title bar reading 公告, a scrollable message, and one button labelled 退出 when the button type
 * is "1" and 确定 otherwise. The constructor stores the text, button type, listener and context,
 * then setupContent loads drawables through ResourceLoader and builds the inner AnnounceLayout.
 * AnnounceLayout's build methods add the title, message and button to a vertical panel in that
 * order. Clicking the button dismisses the dialog through CloseClickListener and then calls the
 * ConfirmListener.
 */
package com.talratro.sdk.plugin.basic.announce;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldalin.sdk.lib.util.PackageInfoUtils;
import com.peldalin.sdk.lib.internal.ResourceLoader;

public final class AnnounceDialog extends Dialog {
	
	/**
	 * SDK 资源加载器
	 */
	private ResourceLoader resources;
	/**
	 * 公告内容
	 */
	private static String announceText;
	
	/**
	 * 按钮类型 1=退出 其他=确定
	 */
	private static String buttonType;
	/**
	 * 容器
	 */
	private RelativeLayout root;
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * CloseClickListener reads this on click, after dismissing the dialog; if it is null, that
	 * click throws NullPointerException after the dialog has closed.
	 */
	ConfirmListener listener;
	private AnnounceDialog(Context context) {
		// The translucent, title-less full-screen theme lets the centred panel float over whatever
		// lies behind the dialog.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	/**
	 * 
	 * @param context 上下文
	 * @param announceText 公告内容
	 * @param buttonType 按钮类型 1=退出 其他=确定
	 */
	public AnnounceDialog(Context context,String announceText,String buttonType,ConfirmListener listener)
	{
		// Chains to the private constructor so the theme is applied before the fields are stored.
		this(context);
		this.announceText = announceText;
		this.buttonType = buttonType;
		this.listener = listener;
		this.context = context;
		// This call must come last, because setupContent and the AnnounceLayout build methods read
		// context, announceText and buttonType.
		setupContent();
	}

	/**
	 * 重写显示,try catch 异常
	 */
	@Override
	public final void show() {
		// Any Exception thrown by super.show() is printed and swallowed, so a failed show leaves
		// the dialog hidden and the caller sees no error.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化公告内容
	 */
	private void setupContent() {
		// Resources are registered and loaded before the layout is built, because AnnounceLayout
		// fetches its background and button images through getDrawable.
		resources = new ResourceLoader(context);
		
		//注册资源路径
		resources.register("hgod/user", "drawable");
		//加载资源
		resources.load();
		AnnounceLayout announceLayout = new AnnounceLayout(context);
		root = new RelativeLayout(context);
		// CENTER gravity keeps the fixed-size panel in the middle of the full-screen root.
		root.setGravity(Gravity.CENTER);
		root.addView(announceLayout);
		setContentView(root);
	}
	
	/**
	 * 公告界面布局实现
	 *
	 */
	final class AnnounceLayout extends FrameLayout
	{
		
		private LinearLayout panel;
		
		
		public AnnounceLayout(Context context) {
			super(context);
			panel = new LinearLayout(AnnounceDialog.this.context);//创建框架
			// The panel is 330x300 dp. Its children take 14+52 dp for the title, 166 dp for the
			// message and 7+47 dp for the button, 286 dp in all, so they fit vertically.
			panel.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx(330),dpToPx(300)));//宽高
			panel.setBackgroundDrawable(getDrawable("announce_login_background.9.png"));//设置背景图
			panel.setGravity(Gravity.CENTER_HORIZONTAL);
			panel.setOrientation(LinearLayout.VERTICAL);//设置为布局框架内部的弹窗为垂直布局
			// Each build method appends to panel, so this call order is the top-to-bottom order on
			// screen.
			buildTitle();
			buildMessage();
			buildButton();
			addView(panel);
		}
		
		
		/**
		 * 构建标题栏 
		 * 1.标题布局 
		 * 2.标题背景
		 * 3.标题内容
		 */
		private void buildTitle() {
			RelativeLayout titleLayout = new RelativeLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(310), dpToPx(52));
			params.topMargin = dpToPx(14);
			titleLayout.setLayoutParams(params);
			titleLayout.setGravity(Gravity.CENTER);
			
			GradientDrawable titleBackground = new GradientDrawable();
			titleBackground.setShape(GradientDrawable.RECTANGLE);
			titleBackground.setColor(0xffdcdcdc);//背景颜色
			// Four x,y pairs in raw pixels, not dp: only the two top corners get a 20 px radius.
			float[] radius = new float[] { 
					20, 20, 	//左上
					20, 20, 	//右上
					0, 0,   	//右下
					0, 0 }; 	//左下
			titleBackground.setCornerRadii(radius);
			titleLayout.setBackgroundDrawable(titleBackground);
			
			TextView text = new TextView(context);
			text.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			text.setGravity(Gravity.CENTER);
			text.setText("公告");
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			text.setTextColor(0xff050505);//字体颜色
			titleLayout.addView(text);
			
			panel.addView(titleLayout);
		}
		
		/**
		 * 公告内容
		 */
		private void buildMessage() {
			RelativeLayout messageLayout = new RelativeLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(310), dpToPx(166));
			messageLayout.setLayoutParams(params);
			messageLayout.setGravity(Gravity.CENTER);
			
			// The message area has a fixed height of 166 dp, so long text scrolls inside it
			// instead of growing the panel.
			ScrollView scrollView = new ScrollView(context);//滚动控件
			scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT));
			
			//文本
			TextView text = new TextView(context);
			text.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT));
			text.setText(announceText);
			
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);//字体大小
			text.setTextColor(0xff050505);//字体颜色
			
			scrollView.addView(text);
			messageLayout.addView(scrollView);
			
			panel.addView(messageLayout);
		}
		
		/**
		 * 按钮
		 */
		private void buildButton() {
			//按钮布局
			RelativeLayout buttonLayout = new RelativeLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(310), dpToPx(47));
			params.topMargin = dpToPx(7);
			buttonLayout.setLayoutParams(params);
			buttonLayout.setGravity(Gravity.CENTER);
			
			TextView buttonText = new TextView(context);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(dpToPx(130), dpToPx(47));
			buttonText.setLayoutParams(textParams);
			buttonText.setGravity(Gravity.CENTER);
			// Any value other than "1" gives 確定's label 确定; a null buttonType throws
			// NullPointerException here.
			if(buttonType.equals("1")) {
				buttonText.setText("退出");
			}else {
				buttonText.setText("确定");
			}
			buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);//文字大小
			buttonText.setTextColor(0xffffffff);//文字颜色
			
			Drawable press = getDrawable("announce_btn_green_press.png");//按下效果
			Drawable normal = getDrawable("announce_btn_green_nomal.png");//正常效果
			StateListDrawable stateList = new StateListDrawable(); 
			stateList.addState(new int[]{ android.R.attr.state_pressed }, press); 
			stateList.addState(new int[]{ android.R.attr.state_focused }, press); 
			// StateListDrawable picks the first state set that matches, so the catch-all empty set
			// must be added last or it would hide the pressed image.
			stateList.addState(new int[]{}, normal);

			buttonText.setBackgroundDrawable(stateList);
			
			buttonText.setClickable(true);
			// The listener keeps this layout and reaches the dialog through getDialog when
			// clicked.
			buttonText.setOnClickListener(new CloseClickListener(this));
			
			buttonLayout.addView(buttonText);
			
			panel.addView(buttonLayout);
		}
		

		/**
		 * 获取所属的对话框
		 */
	    final AnnounceDialog getDialog() {
	        // Gives CloseClickListener, a separate top-level class, access to the enclosing
	        // dialog.
	        return AnnounceDialog.this;
	    }
	}
	
	private int dpToPx(float dpValue) {
		// Converts dp to pixels through PackageInfoUtils.dip2px, using the context the constructor
		// stored.
		return PackageInfoUtils.dip2px(context, dpValue);
	}

	/**
	 * 根据Key获取XML中的文字内容
	 * @param textName
	 * @return
	 */
	private String getText(String textName){
		return resources.getString(textName);
	}
	
	/**
	 * 根据图片名称获取指定图片资源
	 * @param drawableName
	 * @return
	 */
	private Drawable getDrawable(String drawableName){
		return resources.getDrawable(drawableName);
	}
	
	/**
	 * onConfirm runs once per button click, after dismiss has been called.
	 */
	public interface ConfirmListener {
		void onConfirm();
	}
}
