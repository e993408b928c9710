/*
 * A labeled form row that shows its content either as read-only text or as an editable field,
 * configured from ItemView XML attributes when it is inflated. The constructor reads those
 * attributes once in initData and sets isEdit. Every later getter and setter branches on isEdit so
 * that it acts on the visible view, and getEditTextView returns null in text mode.
 * MyNumberKeyListener limits which characters can be typed when the Digits attribute is given.
 */
package com.rallerel.microstep.thirdparty.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirix.weibuyundong.R;

public class NormalItemView extends LinearLayout {
	
	private View contentView;
	private TextView tv_title,tv_content;
	private EditText et_content;
	private TextWatcher textWatcher;
	/**
	 * Set once at construction from the EditView attribute; the branches in the accessors below
	 * depend on it.
	 */
	private boolean isEdit = false;

	public NormalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(attrs);
	}

	private void initData(AttributeSet attrs) {
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.normal_item_view, this);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_content = (TextView) contentView.findViewById(R.id.tv_content);
		et_content = (EditText) contentView.findViewById(R.id.et_content);
		
		// Indices into R.styleable.ItemView
		TypedArray textStyle = getContext().obtainStyledAttributes(attrs, R.styleable.ItemView);
		// getText returns null for attributes missing from the XML; the null checks on gravity and
		// digits below rely on this.
		CharSequence contentText = textStyle.getText(R.styleable.ItemView_ContentText);
		CharSequence contentTextHint = textStyle.getText(R.styleable.ItemView_ContentTextHint);
		int textColor = textStyle.getColor(R.styleable.ItemView_TextColor, getResources().getColor(R.color.text_normal));
		// Only the value "right", in any case, changes alignment; any other value keeps the
		// layout's gravity in edit mode and gives left alignment in text mode.
		CharSequence contentGravity = textStyle.getText(R.styleable.ItemView_ContentGravity);
		CharSequence inputType = textStyle.getText(R.styleable.ItemView_InputType);
		CharSequence digits = textStyle.getText(R.styleable.ItemView_Digits);
		
		// Edit mode is used only when EditView is present and true. Otherwise the plain text
		// view is shown.
		if (textStyle.hasValue(R.styleable.ItemView_EditView) && textStyle.getBoolean(R.styleable.ItemView_EditView, false)) {
			isEdit = true;
			et_content.setVisibility(View.VISIBLE);
			et_content.setText(contentText);
			et_content.setTextColor(textColor);
			et_content.setHint(contentTextHint);
			if (contentGravity != null && contentGravity.toString().equalsIgnoreCase("right")) {
				et_content.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			
			// An unrecognized non-empty value falls back to plain text, so "decimal" gets
			// TYPE_CLASS_TEXT; an empty or absent value keeps the layout's input type.
			if(!TextUtils.isEmpty(inputType)){
				if("phone".equalsIgnoreCase(inputType.toString())){
					et_content.setInputType(InputType.TYPE_CLASS_PHONE);
				}else if("number".equalsIgnoreCase(inputType.toString())){
					et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
				}else if("numberDecimal".equalsIgnoreCase(inputType.toString())){
					et_content.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
				}else if("email".equalsIgnoreCase(inputType.toString())){
					et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}else if("password".equalsIgnoreCase(inputType.toString())){
					et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					et_content.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			// The digits attribute restricts typing to exactly the characters it lists. It is set after the
			// input type, since setInputType replaces the key listener.
			if (digits != null) {
				et_content.setKeyListener(new MyNumberKeyListener(digits.toString()));
			}
			
			// ContentEnable matters only when present and defaults to editable. When false, the
			// field is disabled entirely.
			if(textStyle.hasValue(R.styleable.ItemView_ContentEnable)){
				boolean isEditable = textStyle.getBoolean(R.styleable.ItemView_ContentEnable, true);
				if(!isEditable){
					et_content.setClickable(false);
					et_content.setEnabled(false);
				}
			}
			
			// Exactly one of the two content views is visible after either branch.
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setVisibility(View.VISIBLE);
			if (tv_content != null) {
				tv_content.setText(contentText);
				tv_content.setTextColor(textColor);
				if (contentGravity != null && contentGravity.toString().equalsIgnoreCase("right")) {
					tv_content.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				} else {
					tv_content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
			}
			et_content.setVisibility(View.GONE);
		}

		if (tv_title != null) {
			// The title and icon apply in both modes; with no icon, any compound drawables and
			// padding are cleared.
			CharSequence titleText = textStyle.getText(R.styleable.ItemView_TitleText);
			tv_title.setText(titleText);
			Drawable titleIcon = textStyle.getDrawable(R.styleable.ItemView_TitleIcon);
			if (titleIcon != null) {
				tv_title.setCompoundDrawablesWithIntrinsicBounds(titleIcon, null, null, null);
				tv_title.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.drawable_padding));
			} else {
				tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				tv_title.setCompoundDrawablePadding(0);
			}
		}
		// The TypedArray must be recycled after its last read, so every attribute read has to
		// happen before this line.
		textStyle.recycle();
	}

	/**
	 * 设置TextWatcher
	 * 
	 * @param textWatcher
	 */
	public void setTextWatcher(TextWatcher textWatcher) {
		// Listeners are added, not replaced, so each call registers one more on the field, even
		// when the field is hidden in text mode.
		this.textWatcher = textWatcher;
		if (et_content != null) {
			et_content.addTextChangedListener(textWatcher);
		}
	}

	public void setTitleText(String text) {
		tv_title.setText(text);
	}

	public String getContentText() {
		return isEdit ? et_content.getText().toString() : tv_content.getText().toString();
	}

	/**
	 * 设置内容
	 * 
	 * @param text
	 */
	public void setContentText(String text) {
		if (isEdit) {
			et_content.setText(text);
		} else {
			tv_content.setText(text);
		}
	}
	
	/**
	 * 设置内容提示
	 * @param hintText
	 */
	public void setContentHintText(String hintText){
		// The hint is always set on the edit field, so it has no visible effect in text mode.
		et_content.setHint(hintText);
	}
	
  /**
   * 设置内容颜色
   * @param resId
   */
	public void setContentTextColor(int resId){
		if (isEdit) {
			// resId is a color resource id that is resolved here, not a color value.
			et_content.setTextColor(getResources().getColor(resId));
		} else {
			tv_content.setTextColor(getResources().getColor(resId));
		}
		
	}
	
	/**
	 * 获取EditText
	 * @return
	 */
	public EditText getEditTextView(){
		// Callers must handle null when the row is in text mode.
		return isEdit?et_content:null;
	}

	/**
	 * 密码显示控制
	 */
	public void setPasswordView(boolean showPassword){
		if(showPassword){
			// Switching the transformation method only changes whether the characters are masked;
			// the input type stays the same.
			et_content.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			et_content.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	/**
	 * 自定义NumberKeyListener，限定可输入的字符
	 *
	 */
	class MyNumberKeyListener extends NumberKeyListener{

		private String acceptCharSequence;
		
		
		public MyNumberKeyListener(String acceptCharSequence) {
			super();
			this.acceptCharSequence = acceptCharSequence;
		}

		@Override
		protected char[] getAcceptedChars() {
			// Only these characters are accepted as keys, so a Digits value of "0123456789" allows
			// just the ten digits to be typed.
			return acceptCharSequence.toCharArray();
		}

		@Override
		public int getInputType() {
			// TextView.setKeyListener takes the field's input type from this value, so with Digits
			// set the field reports a password-variation text type instead of the one InputType
			// chose.
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		
	}
}
