/*
 * Creates a new content item or edits an existing one for a catalog. Each field is shown or hidden
 * according to the catalog info that CmsUtil returns for the catalog name in the intent. initView
 * reads the intent and sets visibility, initData either builds a new item locally or loads one
 * remotely, and initListener wires the input watchers and pickers. Saving validates the visible
 * fields, then asks the editor fragment to upload images; its upload callback fills the shared
 * cmsItem and calls the remote saveCmsItem. Remote callbacks only post messages to mHandler, which
 * touches the views, and finish asks the server to clear files stored under the item id.
 */
package com.mobile.pro.prokf.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.dialog.CommAlertDialog;
import com.mobile.pro.prokf.dialog.DialogListener;
import com.mobile.pro.prokf.dialog.SelectFoodTypeDialog;
import com.mobile.pro.prokf.fragment.CmsEditerFragment;
import com.mobile.pro.prokf.interfaces.UploadListener;
import com.mobile.pro.prokf.utils.CmsUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.garrotix.biz.service.bean.CmsItem;
import com.garrotix.biz.service.bean.CmsType;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.List;

/** 
 * 内容：商品发布的页面</br> 
 */
public class PublishFoodActivity  extends BaseActivity implements DialogListener, UploadListener {
	
	/**
	 * Used by both price watchers to cut input after this many digits past the decimal point.
	 */
	private static final int DECIMAL_DIGITS =2; //小数的位数，支持两位小数
	
	/**
	 * Matched in onActivityResult so that only the map picker's result sets the item's
	 * coordinates.
	 */
	private static final int SELECTGISREQUEST_CODE=1;// 选择位置
	
	/**
	 * Created in initData for a new item or in the load handler for an existing one; the save
	 * button stays disabled until one of these has run, so saveCmsItem can rely on it.
	 */
	private CmsEditerFragment cmseditorfragment;
	
	private EditText cmstitle;
	
	private EditText price;
	
	private EditText oldprice;
	
	private TextView address;
	
	private TextView tiptext;
	
	/**
	 * Null means a new item is being created; it also decides whether a successful save triggers
	 * the score call.
	 */
	private String cmsItemId;
	
	/**
	 * The item that gets saved; it stays null while an existing item is still loading or after its
	 * load failed, which finish checks.
	 */
	private CmsItem cmsItem;
	
	/**
	 * Read from the intent and copied only into newly created items.
	 */
	private String relationItemId;
	
	/**
	 * Server used for loading, saving and clearing files, and passed to the editor fragment for
	 * uploads.
	 */
	private String serverAddress;
	
	private TextView foodtypetext;
	
	private View foodtypelayout;
	
	private View gislayout;
	
	private View pricelayout;
	
	private View oldpricelayout;
	
	private TextView cms_title_label;
	
	private TextView cms_keyword_type_label;
	
	private TextView cmscontenttitle;
	
	private TextView cms_isPublish;
	
	private View isPublishContainer;
	
	private SelectFoodTypeDialog selectFoodTypeDialog;
	
	/**
	 * Rebuilt from the space-separated keywords when an item loads, and replaced with the dialog's
	 * list on confirm.
	 */
	private List<CmsType> selectCmsTypes=new ArrayList<CmsType>();
	
	private View title_layout;
	
	private View contentLayout;
	
	/**
	 * Supplies the labels, the visibility flags and the type-picker settings for the catalog named
	 * in the intent.
	 */
	private CmsUtil.CmsCatalogInfo cmsCatalogInfo;
	
	/**
	 * Key for the catalog info and the first argument of every remote cmsManager call made here.
	 */
	private String catalogName;
	
	/**
	 * Only applied to newly created items.
	 */
	private String typeId;
	
	/**
	 * Normalized in initView to "1" or "0", so later equalsIgnoreCase calls never see null.
	 */
	private String isPropertyMall="0";
	
	/**
	 * Every message first closes the progress dialog, so each remote callback posts exactly one
	 * message here. Code 4 is an empty load result, 6 a failed load, 5 a loaded item, 8 a finished
	 * save and 9 a failed save. Code 9 leaves the page open so the user can save again.
	 */
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			PublishFoodActivity.this.closeTipDialog();
			switch (msg.what) {
			case 6:
			case 4:
				showToast(getResources().getString(R.string.neterror));
				finish();
				break;
			case 5:
				PublishFoodActivity.this.tv_right.setEnabled(true);
				cmsItem =(CmsItem)msg.obj;
				cmstitle.setText(cmsItem.getTitle());
				address.setText(cmsItem.getSource());
				price.setText(String.valueOf(cmsItem.getPrice()));
				oldprice.setText(String.valueOf(cmsItem.getOldPrice()));
				if(cmsItem.getKeywords()!=null){
					foodtypetext.setText(cmsItem.getKeywords());
					// The loaded keywords become type objects with only a name set; onConfirm
					// joins names with single spaces, so "A B" round-trips to two types.
					selectCmsTypes=new ArrayList<CmsType>();
					String keywords[]=cmsItem.getKeywords().split(" ");
					for(String keyword: keywords){
						CmsType  cmsType=new CmsType();
						cmsType.setTypeName(keyword);
						selectCmsTypes.add(cmsType);
					}
				}
				// A null or non-"1" publish flag shows the glyph that saveCmsItem later maps back
				// to "0".
				if(cmsItem.getIsPublish()!=null&&cmsItem.getIsPublish().equalsIgnoreCase("1")){
					cms_isPublish.setText("\ue61a");
				}else{
					cms_isPublish.setText("\ue62a");
				}
				cmseditorfragment =new CmsEditerFragment();
				cmseditorfragment.setServerAddress(serverAddress);
				cmseditorfragment.setUploadListener(PublishFoodActivity.this);
				cmseditorfragment.setRelationId(cmsItem.getId());
				// A loaded item's editor takes its relation type from the catalog info, whereas a
				// new item's editor uses 1.
				cmseditorfragment.setShowEditButton(cmsCatalogInfo.showEditButton);
				cmseditorfragment.setRelationType(cmsCatalogInfo.relationType);
				cmseditorfragment.setCmsContents(cmsItem.getContext());
				PublishFoodActivity.this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, cmseditorfragment).commitAllowingStateLoss();
				break;
			case 8:
				CmsItem cmsTIteam=(CmsItem)msg.obj;
				// The score call is fire-and-forget with no responder, and runs only for newly
				// created items when a community site is configured.
				if(SysConfig.communityAppSite !=null&&cmsItemId==null){
					JavaRemoteUtils.getFriendRemoteObject(SysConfig.communityAppSite.getDomainAddress())
							.callRemoteMethod("cmsManager", "addCmsItemScore",null,
							new Object[]{SysConfig.curAgent.getUserName(),SysConfig.communityId,catalogName});
				}
				Intent intent =new Intent();
				// The item the server returned goes back to the caller under "cmsItem" with
				// RESULT_OK.
				intent.putExtra("cmsItem", cmsTIteam);
				PublishFoodActivity.this.setResult(RESULT_OK, intent);
				finish();
                break;
			case 9:
				showToast(getResources().getString(R.string.neterror));
                break;
			}
		}
	};


	@Override
	public void initView() {
		// All views and intent extras are read here, and initListener later depends on the
		// visibility set below, so this must run first.
		setContentView(R.layout.activity_publish_food);
		this.relationItemId =getIntent().getStringExtra("relationItemId");
		this.serverAddress=getIntent().getStringExtra("serverAddress");
		this.catalogName=getIntent().getStringExtra("catalogName");
		this.typeId=getIntent().getStringExtra("typeId");
		this.isPropertyMall=getIntent().getStringExtra("isPropertyMall");
		// Any value other than "1" in any letter case, including a missing extra, becomes "0".
		if(this.isPropertyMall==null||!this.isPropertyMall.equalsIgnoreCase("1")){
			this.isPropertyMall="0";
		}
		this.cmsCatalogInfo=CmsUtil.getCmsCatalogInfo(this.catalogName);
		foodtypelayout=findViewById(R.id.foodtypelayout);
		foodtypetext=(TextView)findViewById(R.id.foodtypetext);
		cmstitle =(EditText)findViewById(R.id.cmstitle);
		price =(EditText)findViewById(R.id.price);
		oldprice =(EditText)findViewById(R.id.oldprice);
		cms_title_label=(TextView)findViewById(R.id.cms_title_label);
		tiptext=(TextView)findViewById(R.id.tiptext);
		cms_keyword_type_label=(TextView)findViewById(R.id.cms_keyword_type_label);
		cmscontenttitle=(TextView)findViewById(R.id.cmscontenttitle);
		cms_isPublish=(TextView)findViewById(R.id.cms_isPublish);
		
		isPublishContainer =findViewById(R.id.isPublishContainer);
		gislayout =findViewById(R.id.gislayout);
		pricelayout =findViewById(R.id.pricelayout);
		oldpricelayout =findViewById(R.id.oldpricelayout);
		address=(TextView)findViewById(R.id.address);
		this.title_layout=findViewById(R.id.title_layout);
		this.contentLayout=findViewById(R.id.contentLayout);
		
		// Each flag in the catalog info hides or shows one section, and saveCmsItem only checks
		// sections left visible.
		if(!cmsCatalogInfo.showContent){
			this.contentLayout.setVisibility(View.GONE);
		}
		if(!cmsCatalogInfo.showTitle){
			this.title_layout.setVisibility(View.GONE);
		}
		if(!cmsCatalogInfo.showPublish){
			this.isPublishContainer.setVisibility(View.GONE);
		}
		
		if(!cmsCatalogInfo.showSelectType){
			this.foodtypelayout.setVisibility(View.GONE);
		}
		// An empty or null tip text hides the tip view instead of showing a blank line.
		if(cmsCatalogInfo.tiptext!=null&&cmsCatalogInfo.tiptext.length()>0){
			tiptext.setText(cmsCatalogInfo.tiptext);
		}else{
			tiptext.setVisibility(View.GONE);
		}
		if(cmsCatalogInfo.showSelectGis){
			this.gislayout.setVisibility(View.VISIBLE);
		}else{
			this.gislayout.setVisibility(View.GONE);
		}
		
		if(cmsCatalogInfo.showPrice){
			this.pricelayout.setVisibility(View.VISIBLE);
			this.oldpricelayout.setVisibility(View.VISIBLE);
		}else{
			this.pricelayout.setVisibility(View.GONE);
			this.oldpricelayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void initData(Bundle arg0) {
		tv_title.setText(cmsCatalogInfo.windowTitle);
		tv_right.setText(getResources().getString(R.string.save));
		// Save stays disabled until the editor fragment exists, either just below for a new item
		// or in the load handler.
		tv_right.setEnabled(false);
		cms_title_label.setText(cmsCatalogInfo.cmsTitle);
		cms_keyword_type_label.setText(cmsCatalogInfo.cmsKeyTypeName);
		cmscontenttitle.setText(cmsCatalogInfo.cmsContentName);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveCmsItem();
			}
		});
		this.cmsItemId=getIntent().getStringExtra("cmsItemId");
		if(cmsItemId==null){
			// A new item is built entirely on the device with a generated UUID, so its id already
			// exists before the first save and can key image uploads.
			this.cmsItem =new CmsItem();
			cmsItem.setId(new UUIDGenerator().generate());
			if(this.isPropertyMall.equalsIgnoreCase("1")){
				this.cmsItem.setIsPropertyMall("1");
			}else{
				this.cmsItem.setIsPropertyMall("0");
			}
			
			cmsItem.setCommuntyId(SysConfig.communityId);
			cmsItem.setTypeId(this.typeId);
			cmsItem.setRelationItemId(this.relationItemId);
			cmsItem.setCreaterId(SysConfig.curAgent.getAgentId());
			cmsItem.setCreaterPublishPointId(SysConfig.curAgent.getPublishPointId());
			cmsItem.setCreaterAgentNo(SysConfig.curAgent.getUserName());
			cmsItem.setCreaterName(SysConfig.curAgent.getAgentName());
			cmsItem.setCreaterHostId(SysConfig.curAppSite.getAppSiteId());
			// The domain address is preferred; a null or empty one falls back to the site address.
			if(SysConfig.curAppSite.getDomainAddress()!=null&&!SysConfig.curAppSite.getDomainAddress().equalsIgnoreCase("")){
				cmsItem.setCreaterHostAddress(SysConfig.curAppSite.getDomainAddress());
			}else{
				cmsItem.setCreaterHostAddress(SysConfig.curAppSite.getSiteAddress());
			}
			
			cmseditorfragment =new CmsEditerFragment( );
			cmseditorfragment.setShowEditButton(cmsCatalogInfo.showEditButton);
			cmseditorfragment.setShowTopEditButton(cmsCatalogInfo.showTopEditButton);
			cmseditorfragment.setServerAddress(this.serverAddress);
			cmseditorfragment.setUploadListener(this);
			// A new item's editor starts with the catalog's preset contents.
			cmseditorfragment.setCmsContents(this.cmsCatalogInfo.preContents);
			cmseditorfragment.setRelationId(cmsItem.getId());
			cmseditorfragment.setRelationType(1);
			this.getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragmentContainer, cmseditorfragment).commit();
			tv_right.setEnabled(true);
		}else{
			loadCmsItem();	
		}
	}
	
	/**
	 * 装载CmsItem数据。
	 */
	private void loadCmsItem() {
        openTipDialog(getResources().getString(R.string.loading));
		// The arguments are the catalog name, the item id and the current user name; a null result
		// becomes message 4, a thrown status message 6.
		JavaRemoteUtils.getFriendRemoteObject(this.serverAddress).callRemoteMethod("cmsManager",
				"loadCmsItem", new ICallRemoteJavaResponder(){
				@Override
				public void onResult(Object responseObject) {
					if(responseObject!=null){
						Message msg = Message.obtain();
						msg.what=5;
						msg.obj=responseObject;
						mHandler.sendMessage(msg);
					}else{
						Message msg = Message.obtain();
						msg.what=4;
						msg.obj=responseObject;
						mHandler.sendMessage(msg);
					}
				}
				@Override
				public void onStatus(Object exceptionStack) {
					Message msg = Message.obtain();
					msg.what=6;
					msg.obj=exceptionStack;
					mHandler.sendMessage(msg);
				}
		}, new Object[]{this.catalogName,this.cmsItemId,SysConfig.curAgent.getUserName()});
	}

	@Override
	public void initListener() {
		// Watchers are attached only to price rows that initView left visible.
		if(pricelayout.getVisibility()==View.VISIBLE){
			// Keeps the price to a plain decimal with at most two fraction digits. Calling setText
			// inside onTextChanged fires the watcher again, and the second pass stops because the
			// corrected text passes every check.
			price.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.toString().contains(".")) {
						// For "12.345" the dot is at 2 and 6-1-2=3 exceeds 2, so the text is cut
						// to its first 2+2+1=5 characters, "12.34".
						if (s.length() - 1 - s.toString().indexOf(".") > DECIMAL_DIGITS) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + DECIMAL_DIGITS + 1);
							price.setText(s);
							price.setSelection(s.length());
						}
					}
					// Only a text that is exactly "." becomes "0.", with the cursor after the dot
					// at position 2.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						price.setText(s);
						price.setSelection(2);
					}
	
					// A leading zero must be followed by a dot; "05" is reduced to "0", and "0.5"
					// is left alone.
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							price.setText(s.subSequence(0, 1));
							price.setSelection(1);
							return;
						}
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				public void afterTextChanged(Editable s) {

				}
			});
		}
		
		if(oldpricelayout.getVisibility()==View.VISIBLE){
			// Same rules as the price watcher above, applied to the original price.
			oldprice.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.toString().contains(".")) {
						if (s.length() - 1 - s.toString().indexOf(".") > DECIMAL_DIGITS) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + DECIMAL_DIGITS + 1);
							oldprice.setText(s);
							oldprice.setSelection(s.length());
						}
					}
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						oldprice.setText(s);
						oldprice.setSelection(2);
					}
	
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							oldprice.setText(s.subSequence(0, 1));
							oldprice.setSelection(1);
							return;
						}
					}
				}
	
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
	
	
				}
	
				public void afterTextChanged(Editable s) {
	
				}
			});	
		}
		
		gislayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PublishFoodActivity.this,ChooseMapActivity.class);
				intent.putExtra("selectGis", "yes");
				// The result arrives in onActivityResult under SELECTGISREQUEST_CODE.
				goActivityForResult(intent, SELECTGISREQUEST_CODE);
			}
		});
		
		foodtypelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is built once and reused, so the type-picker settings are fixed at
				// the first click.
				if(selectFoodTypeDialog==null){
					selectFoodTypeDialog=new SelectFoodTypeDialog();
					selectFoodTypeDialog.setTitle("选择"+cmsCatalogInfo.cmsKeyTypeName);
					selectFoodTypeDialog.setServerAddress(cmsCatalogInfo.cmsTypeServerAddress);
					selectFoodTypeDialog.setSelectCmsTypes(selectCmsTypes);
					selectFoodTypeDialog.setTypeId(cmsCatalogInfo.cmsTopKeyTypeId);
					selectFoodTypeDialog.setDialogListener(PublishFoodActivity.this);
				}
				// Showing a fragment that is already added would throw, so a second tap while it
				// is open does nothing.
				if(!selectFoodTypeDialog.isAdded()){
					selectFoodTypeDialog.show(getSupportFragmentManager(), "selectFoodTypeDialog");
				}
			}
		});
		
		cms_isPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The label text itself stores the publish state, toggling between the two glyph
				// strings that saveCmsItem reads.
				if(cms_isPublish.getText().toString().equalsIgnoreCase("\ue62a")){
					cms_isPublish.setText("\ue61a");
				}else{
					cms_isPublish.setText("\ue62a");
				}
			}
		});
	}
	
	/**
	 * 保存商品信息。
	 */
	private void saveCmsItem(){
		// 检查输入内容是否正常。
		if(title_layout.getVisibility()==View.VISIBLE&&this.cmstitle.getText().toString().equalsIgnoreCase("")){
			// Checks run in screen order and stop at the first failure, so only one message is
			// shown per tap.
			showToast("请输入"+this.cmsCatalogInfo.cmsTitle);
			return;
		}
		if(foodtypelayout.getVisibility()==View.VISIBLE&&this.foodtypetext.getText().toString().equalsIgnoreCase("")){
			showToast("请选择"+this.cmsCatalogInfo.cmsKeyTypeName);
			return;
		}
		if(!this.cmseditorfragment.validate()){
			showToast("错误:"+this.cmsCatalogInfo.cmsContentName+"不能为空");
			return;
		}
		// A location counts as chosen only when both coordinates are non-zero; onActivityResult
		// sets them.
		if(this.gislayout.getVisibility()==View.VISIBLE&&(this.cmsItem.getX()==0d||this.cmsItem.getY()==0d)){
			showToast("请选择地量位置");
			return;
		}
		if(this.pricelayout.getVisibility()==View.VISIBLE&&this.price.getText().toString().equalsIgnoreCase("")){
			showToast("请输入现价");
			return;
		}
		if(this.oldpricelayout.getVisibility()==View.VISIBLE&&this.oldprice.getText().toString().equalsIgnoreCase("")){
			showToast("请输入原价");
			return;
		}
		// Cancelling the progress dialog only tells the fragment to stop uploading; the item is
		// not saved in that case.
		openTipDialog(getResources().getString(R.string.saveloading),true,new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				cmseditorfragment.setExitUpload(true);
			}
		});
		// The upload reports back through onUploadCompleted or onUploadError, which continue or
		// end the save.
		this.cmseditorfragment.saveCmsImage();
	}
	
	@Override
	public void onConfirm(DialogFragment dialog) {
		// The loop compares against this.selectCmsTypes, which was just set to the same list, so
		// no space follows the last name; a null list gives an empty string.
		List<CmsType> selectCmsTypes=this.selectFoodTypeDialog.getSelectCmsTypes();
		this.selectCmsTypes=selectCmsTypes;
		String typeNames="";
		if(selectCmsTypes!=null){
			int i=0;
			for(CmsType cmsType:selectCmsTypes){
				if(i==(this.selectCmsTypes.size()-1)){
					typeNames=typeNames+cmsType.getTypeName();
				}else{
					typeNames=typeNames+cmsType.getTypeName()+" ";
				}
				i++;
			}
		}
		foodtypetext.setText(typeNames);
	}

	@Override
	public void onCancel(DialogFragment dialog) {
		
	}

	@Override
	public void onClose(DialogFragment dialog) {
		
	}


	@Override
	public void onUploadCompleted(Object responsebody, Object streamObject) {
		// 检查是否至少上传了一张图片。
		if(this.cmsCatalogInfo.mustImg){
			String editContentHtml=this.cmseditorfragment.getEditerContents();
			int index=editContentHtml.indexOf("commonFileImage");
			if(index<0){
				closeTipDialog();
				showToast("请至少上传一张图片");
				return;
			}
		}
		cmsItem.setContext(this.cmseditorfragment.getEditerContents());
		cmsItem.setTitle(cmstitle.getText().toString().trim());
		
		if(this.pricelayout.getVisibility()==View.VISIBLE){
			// Text that fails to parse leaves the item's previous price unchanged; "12." parses as
			// 12.0.
			try{
				cmsItem.setPrice(Double.parseDouble(price.getText().toString()));
			}catch(Exception ex){
				
			}
		}
		
		if(this.oldpricelayout.getVisibility()==View.VISIBLE){
			try{
				cmsItem.setOldPrice(Double.parseDouble(oldprice.getText().toString()));
			}catch(Exception ex){
				
			}
		}
		

		// Keywords come from the displayed text, which holds the space-joined type names.
		cmsItem.setKeywords(foodtypetext.getText().toString());
		cmsItem.setCreatePhone(Build.MODEL);
		if(this.gislayout.getVisibility()==View.VISIBLE){
			cmsItem.setSource(address.getText().toString().trim());
		}
		
		// The glyph set when the item is not published maps to "0", and the other glyph maps to
		// "1".
		if(cms_isPublish.getText().toString().equalsIgnoreCase("\ue62a")){
			cmsItem.setIsPublish("0");
		}else{
			cmsItem.setIsPublish("1");
		}
		// The save result is posted as message 8 with the returned item; a failure posts 9 with no
		// object.
		JavaRemoteUtils.getFriendRemoteObject(serverAddress).callRemoteMethod("cmsManager",
				"saveCmsItem", new ICallRemoteJavaResponder(){
				public void onResult(Object responseObject) {
					Message msg = Message.obtain();
					msg.what=8;
					msg.obj=responseObject;
					mHandler.sendMessage(msg);
				}
				public void onStatus(Object exceptionStack) {
					Message msg = Message.obtain();
					msg.what=9;
					mHandler.sendMessage(msg);
				}
		 }, new Object[]{this.catalogName,cmsItem});
	}

	@Override
	public void onUploadError(Object responseObject, Object streamObject) {
		// The handler is not involved on this path, so the dialog is closed here.
		closeTipDialog();
		showToast(getResources().getString(R.string.neterror));
	}
	
	/**
	 * 清理临时写入的文件。
	 */
	public void finish(){
		super.finish();
		// 数据未装载成功时没有可清理的条目
		if(cmsItem==null){
			return;
		}
		// The server is given the catalog name and item id; both callbacks ignore the outcome,
		// since the page is already closing.
		JavaRemoteUtils.getFriendRemoteObject(this.serverAddress).callRemoteMethod("cmsManager",
			"clearCommonFiles", new ICallRemoteJavaResponder(){
			 @Override
			 public void onResult(Object responseObject) {}
			 @Override
			  public void onStatus(Object exceptionStack) {}
		}, new Object[]{this.catalogName,cmsItem.getId()});
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release, where the framework would otherwise finish the activity,
		// so returning true here replaces that with a confirmation.
		if(event.getAction()==KeyEvent.ACTION_UP ){
			if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
				CommAlertDialog  commAlertDialog=new CommAlertDialog();
				commAlertDialog.setAlertMsg("确定放弃未保存的数据吗？");
				commAlertDialog.setDialogListener(new DialogListener(){
					@Override
					public void onConfirm(DialogFragment dialog) {
						// Confirming goes through the overridden finish, so server-side files are
						// cleared too.
						finish();
					}
					@Override
					public void onCancel(DialogFragment dialog) {
					}
					@Override
					public void onClose(DialogFragment dialog) {
					}
				});
				commAlertDialog.show(this.getSupportFragmentManager(), "commAlertDialog");
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
			// The toolbar back button asks for the same confirmation as the hardware back key;
			// other ids go to the base class.
			case R.id.iv_back:
				CommAlertDialog  commAlertDialog=new CommAlertDialog();
				commAlertDialog.setAlertMsg("确定放弃未保存的数据吗？");
				commAlertDialog.setDialogListener(new DialogListener(){
					@Override
					public void onConfirm(DialogFragment dialog) {
						finish();
					}
					@Override
					public void onCancel(DialogFragment dialog) {
					}
					@Override
					public void onClose(DialogFragment dialog) {
					}
				});
				commAlertDialog.show(this.getSupportFragmentManager(), "commAlertDialog");
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coordinates default to 0.0 when absent, which saveCmsItem treats as no location chosen.
		if (requestCode == SELECTGISREQUEST_CODE && resultCode == RESULT_OK && data != null) {
				double long1 = data.getDoubleExtra("location_long", 0.0d);
				double lat = data.getDoubleExtra("location_lat", 0.0d);
				// X receives the latitude and Y the longitude.
				this.cmsItem.setX(lat);
				this.cmsItem.setY(long1);
				String address = data.getStringExtra("location_address");
				// A missing address keeps the previous text on screen.
				if (address != null) {
					this.address.setText(address);
				}
		}
	}

	@Override
	public Handler getHandler() {
		return null;
	}
}
