/*
 * Lets the logged-in user view and edit their profile, working on the Agent held by
 * SysConfig.curAgent. initData fills the fields and requests the place names. The head-image, area
 * and mobile-binding pickers return through onActivityResult, and the save button sends the edited
 * Agent to the user server. Every remote reply is posted to mHandler as a numbered message: 8 is
 * the profile save result, which, when an image was picked, chains a head-image upload answered by
 * 10 or 11. After a successful save, and right after a mobile number is bound, updateLoginUserInfo
 * copies the agent into SysConfig.curAgent, persists it and notifies the main activity.
 */
package com.mobile.pro.prokf.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.SysConfig;
import com.mobile.pro.prokf.XtApplication;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.CycleTransform;
import com.mobile.pro.prokf.dialog.SelectSexDialog;
import com.mobile.pro.prokf.utils.AreaUtil;
import com.mobile.pro.prokf.utils.JavaRemoteUtils;
import com.mobile.pro.prokf.utils.StringUtil;
import com.mobile.pro.prokf.utils.UUIDGenerator;
import com.garrotix.biz.service.bean.Agent;
import com.garrotix.rpc.ICallRemoteJavaResponder;
import com.garrotix.rpc.JavaRemoteCallClient;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.yuyh.library.imgsel.utils.FileUtils;

import java.util.List;
import java.util.Map;

/**
 * 个人信息
 */
public class PersonalInfo extends BaseActivity {
	/**
	 * Request codes tell onActivityResult which picker returned, so each value must stay distinct
	 * from the others.
	 */
	private static final int HEADIMG_REQUEST_CODE=0;
	private static final int SELECTAREA_REQUEST_CODE=2;
	private static final int BINDMOBILE_REQUEST_CODE=3;
	/////////////////////////////////////////////////////////////////
	private ImageView agentHeadImg;//用户头像
	private View headImgLayout;//头像布局
	private EditText agentName;//用户名称
	private EditText realName;//真实姓名
	private TextView mobileNumber;//手机号码
	private EditText signature;//签名
	private EditText phoneNumber;//电话号码
	private TextView sex;//性别
	private View sexLayout;//性别布局
	private TextView place;//籍贯
	private View arealayout;//籍贯布局
	private EditText age;//年龄
	private EditText qq;//qq号码
	private EditText email;//邮箱
	private View bindmobilelayout;//绑定手机号码布局
	/////////////////////////////////////////////////////////////////
	private Agent agent=SysConfig.curAgent.getAgent();//当前用户信息
	/**
	 * Local path of the picked head image, null until one is chosen. A non-null value makes a
	 * successful profile save continue with an image upload.
	 */
	private String selectImgPath=null;
	/////////////////////////////////////////////////////////////////
	private Handler mHandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 7:{
				// The place reply holds optional "country", "province" and "city" maps, which are
				// joined with spaces down to the first missing level. For example, a country and
				// province with no city give "X Y", and no country gives an empty label. The
				// country name is read from the S_CITYNAME key, like the city's.
				closeTipDialog();
				Map map = (Map)msg.obj;
				Map country=(Map)map.get("country");
				Map provine=(Map)map.get("province");
				Map city=(Map)map.get("city");
				String sp="";
				if(country!=null){
					sp+=country.get("S_CITYNAME").toString();
					if(provine!=null){
						sp+=" "+provine.get("S_PROVNAME").toString();
						if(city!=null){
							sp+=" "+city.get("S_CITYNAME").toString();
						}
					}
				}
				place.setText(sp);
				break;
			}
			// The label shows the network error text in place of the loading text.
			case 6://获取地区数据失败
				closeTipDialog();
				showToast(getResources().getString(R.string.neterror));
				place.setText(getResources().getString(R.string.neterror));
				break;
			case 8:{//保存结果
				// The save reply is a string. Anything other than "sucess" is a failure, and
				// "nameerr" gets its own message.
				String resultInfo=(String)msg.obj;
				if(!resultInfo.equalsIgnoreCase("sucess")){//保存失败
					closeTipDialog();
					if(resultInfo.equalsIgnoreCase("nameerr")){
						showToast("内容包含不合法字符");
						break;
					}
					showToast("保存失败");
					break;
				}
				// The tip dialog stays open across the image upload; case 10 or 11 closes it.
				if(selectImgPath!=null){//有头像数据，继续保存头像
					byte[] imgByte=FileUtils.getFileOutputBytes(selectImgPath);
					// The new image key is a fresh UUID under a fixed folder, keeping the picked
					// file's extension as FileUtils reports it. It is set on agent before the
					// upload so the agent sent with the bytes carries it.
					agent.setHeadImg("userAgentIcon/agentHeadImg/"+new UUIDGenerator().generate()+"."+FileUtils.getExtensionName(selectImgPath));
					JavaRemoteCallClient callClient = JavaRemoteUtils.getUserServer();
					String name="agentService";
					String method="saveHeadImgEx";
					callClient.callRemoteMethod(name,method, new ICallRemoteJavaResponder() {
						@Override
						public void onResult(Object data) {
							Message msg=Message.obtain();//定义一个消息
							msg.what=10;//构造消息代码
							msg.obj=data;
							mHandler.sendMessage(msg);
						}
						@Override
						public void onStatus(Object status) {
							Message msg=Message.obtain();//定义一个消息
							// The status object is not forwarded; case 11 only shows the generic
							// network error.
							msg.what=11;//保存头像失败
							mHandler.sendMessage(msg);
						}
					},new Object[] {agent,imgByte,null});
				}else{
					// With no image picked, the profile save is the last step, so local state is
					// updated and the screen closes.
					updateLoginUserInfo(agent);
					closeTipDialog();
					finish();
				}
				break;
			}
			case 11://保存头像失败
				closeTipDialog();
				showToast(getResources().getString(R.string.neterror));
				break;
			case 10:{//回调保存头像结果
				closeTipDialog();
				Map map = (Map)msg.obj;
				// errCode goes through String.valueOf, so a missing code becomes "null" and counts
				// as a failure; only "1" means success.
				String resultCode=String.valueOf(map.get("errCode"));
				if(resultCode.equalsIgnoreCase("1")){//保存成功
					updateLoginUserInfo(agent);
					finish();
				}else{
					// On failure the edited agent, including its new image key, stays in memory
					// but is not copied into curAgent.
					String msgContent=String.valueOf(map.get("msg"));
					showToast(msgContent);
				}
				break;
			}
			case 9:
				closeTipDialog();
				showToast(getResources().getString(R.string.neterror));
				break;
			default:
				closeTipDialog();
				break;
			}
		}
	};
	//加载图标的回调函数
	private ImageLoader loader=new ImageLoader() {
	    @Override
	    public void displayImage(Context context, String path, ImageView imageView) {
	      // Used by the image picker to draw its thumbnails; Glide loads the given path directly
	      // into the view.
	      Glide.with(context).load(path).into(imageView);
	    }
	  };
	  
	//更新本地的登录用户信息
	private void updateLoginUserInfo(Agent entity){
		// Copies the editable fields from entity into the global current-user config. It then
		// persists them with saveConfig and posts message 12 to the main activity through
		// XtApplication.
		SysConfig.curAgent.setAgentName(entity.getAgentName());
		SysConfig.curAgent.setRealName(entity.getRealName());
		SysConfig.curAgent.setSignature(entity.getSignature());
		SysConfig.curAgent.setSex(entity.getSex());
		SysConfig.curAgent.setCountryId(entity.getCountryId());
		SysConfig.curAgent.setProvinceId(entity.getProvinceId());
		SysConfig.curAgent.setCityId(entity.getCityId());
		SysConfig.curAgent.setQq(entity.getQq());
		SysConfig.curAgent.setEmail(entity.getEmail());
		SysConfig.curAgent.setPhoneNumber(entity.getPhoneNumber());
		SysConfig.curAgent.setHeadImg(entity.getHeadImg());
		SysConfig.curAgent.setAge(entity.getAge());
		SysConfig.curAgent.setMobileNumber(entity.getMobileNumber());
		// Persisted before message 12 is posted.
		SysConfig.saveConfig(this);
		Message msg=Message.obtain();//定义一个消息	
		msg.what=12;//登录用户信息已变更
		XtApplication.sendMainActivityMessage(msg);//向异步消息队列中加入处理消息
	}

	@Override
	public void initView() {
		setContentView(R.layout.personal_info_layout);
		agentHeadImg=(ImageView)findViewById(R.id.agentHeadImg);//用户头像
		headImgLayout=findViewById(R.id.headImgLayout);//头像布局
		agentName=(EditText)findViewById(R.id.agentName);//用户名称
		realName=(EditText)findViewById(R.id.realName);//真实姓名
		mobileNumber=(TextView)findViewById(R.id.mobileNumber);//手机号码
		signature=(EditText)findViewById(R.id.signature);//签名
		phoneNumber=(EditText)findViewById(R.id.phoneNumber);//电话号码
		sex=(TextView)findViewById(R.id.sex);//性别
		sexLayout=findViewById(R.id.sexLayout);//性别布局
		place=(TextView)findViewById(R.id.place);//籍贯
		arealayout=findViewById(R.id.arealayout);//籍贯布局
		age=(EditText)findViewById(R.id.age);//年龄
		qq=(EditText)findViewById(R.id.qq);//qq号码
		email=(EditText)findViewById(R.id.email);//邮箱
		bindmobilelayout=findViewById(R.id.bindmobilelayout);//手机绑定
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		tv_title.setText(getResources().getString(R.string.me_userInfo));
		tv_right.setText(getResources().getString(R.string.save));
		// The head image URL joins the agent's server address and its stored relative path with
		// "/". It is transformed by CycleTransform, and default_head is shown while loading and on
		// error.
		Glide.with(this).load(agent.getHttpAdd()+"/"+agent.getHeadImg()).asBitmap().transform(new CycleTransform(this)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(agentHeadImg);
		agentName.setText(StringUtil.getString(agent.getAgentName()));
		realName.setText(StringUtil.getString(agent.getRealName()));
		mobileNumber.setText(StringUtil.getString(agent.getMobileNumber()));
		signature.setText(StringUtil.getString(agent.getSignature()));
		phoneNumber.setText(StringUtil.getString(agent.getPhoneNumber()));
		sex.setText(StringUtil.getString(agent.getSex()));
		// Replaced when message 7 or 6 arrives from the area lookup below.
		place.setText(getResources().getString(R.string.loading));
		age.setText(StringUtil.getString(agent.getAge()));
		qq.setText(StringUtil.getString(agent.getQq()));
		email.setText(StringUtil.getString(agent.getEmail()));
		//装载地区
		AreaUtil.loadPlace(agent.getHttpAdd(), agent.getId(), new ICallRemoteJavaResponder(){
			@Override
			public void onResult(Object data) {
				if(data!=null){//返回数据不为空
					Message msg=Message.obtain();//向异步消息队列中加入处理消息
					msg.what=7;//地区数据加载成功
					msg.obj=data;
					mHandler.sendMessage(msg);
				}
			}
			@Override
			public void onStatus(Object status) {
				Message msg=Message.obtain();//定义一个消息
				msg.what=6;//网络连接异常
				msg.obj=status;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void initListener() {
		// Save, head image and mobile binding share the activity's onClick, while area and sex get
		// their own listeners.
		tv_right.setOnClickListener(this);
		headImgLayout.setOnClickListener(this);
		bindmobilelayout.setOnClickListener(this);
		//地址选择
		arealayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice comes back in onActivityResult under SELECTAREA_REQUEST_CODE.
				Intent intent=new Intent(PersonalInfo.this,SelectCountryActivity.class);
				PersonalInfo.this.goActivityForResult(intent,SELECTAREA_REQUEST_CODE);
			}
		});
		//性别选择
		sexLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String [] items=new String[2];
				items[0]=getResources().getString(R.string.man);
				items[1]=getResources().getString(R.string.female);
				SelectSexDialog custom=new SelectSexDialog();
				// Index 0 is preselected only when the current sex equals the "man" string,
				// ignoring case; null or any other value preselects 1.
				if(agent.getSex()!=null && agent.getSex().equalsIgnoreCase(getResources().getString(R.string.man))){
					custom.setSelectIndex(0);
				}else{
					custom.setSelectIndex(1);
				}
				custom.setItems(items);
				custom.setListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
				// which点击选项的位置 (0，1)
				if(which==0){
					// Both the agent and the label are set, because the save handler reads sex
					// back from the label.
					agent.setSex(getResources().getString(R.string.man));
					sex.setText(getResources().getString(R.string.man));
				}else{
					agent.setSex(getResources().getString(R.string.female));
					sex.setText(getResources().getString(R.string.female));
				}
				dialog.dismiss();//关闭dialog
				}
				});
				custom.show(PersonalInfo.this.getFragmentManager(), "sex");
			}
		});
	}
	
	/**
	 * 加载异步消息
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onClick(View v){
		// The base class handles every click before this switch.
		super.onClick(v);
		switch(v.getId()){
		case R.id.headImgLayout://点击头像
			int maxNum = 9;
			// Single-image picker with a camera entry first and a required 1:1 crop of 100 by 100.
			// Its result list returns under HEADIMG_REQUEST_CODE.
			ImgSelConfig config = new ImgSelConfig.Builder(loader)
		            //是否多选
		            .multiSelect(false)
		            /** 确定按钮背景色 */
		            .btnBgColor(0)
		            /** 确定按钮文字颜色*/
		             .btnTextColor(ContextCompat.getColor(this, R.color.white))
		             /** 状态栏颜色 */
		            .statusBarColor(ContextCompat.getColor(this, R.color.title_bar_bg))
		            /** 返回图标ResId */
		            .backResId(R.drawable.back_selector)
		             /** 标题 */
		            .title("选择图片")
		             /** 标题文字颜色 */
		            .titleColor(0xffffffff)
		            /** TitleBar背景色 */
		            .titleBgColor(ContextCompat.getColor(this, R.color.title_bar_bg))
		            /** 裁剪大小。 需设置为需要的宽高比例*/
		            .cropSize(1, 1, 100, 100)
		            /** 是否自由裁剪 */
		            .setFreeStyleCropEnabled(false)
		            /** 是否裁剪 */
		            .needCrop(true)
		            /** 第一个是否显示相机 */
		            .needCamera(true)
		            .maxNum(maxNum)
		            .build();
		     ImgSelActivity.startActivity(this, config, HEADIMG_REQUEST_CODE);
			break;
		case R.id.tv_right://点击保存
			// Form fields are copied into agent before sending. The mobile number and place are
			// not read here, because the binding and area flows already set them on agent.
			agent.setAgentName(agentName.getText().toString().trim());
			agent.setEmail(email.getText().toString().trim());
			try{
				// An empty age is saved as 0, the value an unset age is shown as.
				String ageText=age.getText().toString().trim();
				agent.setAge(ageText.length()==0?0:Integer.parseInt(ageText));
			}catch(NumberFormatException e){
				// An unparsable age stops the save before any remote call, but the name and email
				// set above are already on agent.
				showToast("年龄格式不正确");
				break;
			}
			agent.setPhoneNumber(phoneNumber.getText().toString().trim());
			agent.setQq(qq.getText().toString().trim());
			agent.setSex(sex.getText().toString().trim());
			agent.setRealName(realName.getText().toString().trim());
			agent.setSignature(signature.getText().toString().trim());
			// The handler closes this dialog on failure at case 8 or 9, or else after the final
			// save step.
			openTipDialog(getResources().getString(R.string.saveloading), true);
			JavaRemoteCallClient callClient = JavaRemoteUtils.getUserServer();
			String name="agentService";
			String method="edit";
			callClient.callRemoteMethod(name,method, new ICallRemoteJavaResponder() {
				@Override
				public void onResult(Object data) {
					if(data!=null){//返回数据不为空
						Message msg=Message.obtain();//向异步消息队列中加入处理消息
						msg.what=8;
						msg.obj=data;
						mHandler.sendMessage(msg);
					}
				}
				@Override
				public void onStatus(Object status) {
					Message msg=Message.obtain();//定义一个消息
					msg.what=9;//网络连接异常
					msg.obj=status;
					mHandler.sendMessage(msg);
				}
			},new Object[] {agent});
			break;
		case R.id.bindmobilelayout://绑定手机号码
			Intent intent=new Intent(this,BindMobileActivity.class);
			// Asks the bind screen to return the number, which arrives as the "mobile" extra under
			// BINDMOBILE_REQUEST_CODE.
			intent.putExtra("returnmobile","yes");
			this.goActivityForResult(intent,BINDMOBILE_REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch requires RESULT_OK and non-null data, so a cancelled picker leaves all
		// state unchanged.
		if (requestCode == HEADIMG_REQUEST_CODE && resultCode == RESULT_OK && data != null) {//选定图标
			List<String> pathList = data.getStringArrayListExtra("result");
			if(pathList!=null && pathList.size()>0){//选择了图片
				// Only the first path is used. The image is previewed here and uploaded later,
				// during save.
				selectImgPath=pathList.get(0);
				Glide.with(this).load(selectImgPath).asBitmap().transform(new CycleTransform(this)).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(agentHeadImg);
			}
		}else if(requestCode == SELECTAREA_REQUEST_CODE &&resultCode == RESULT_OK && data != null){//选择地区
			Map selectCountry=(Map)data.getSerializableExtra("selectCountry");
			Map selectProvince=(Map)data.getSerializableExtra("selectProvince");
			Map selectCity=(Map)data.getSerializableExtra("selectCity");
			// Ids arrive as text and go through double before the int cast, so "12.0" becomes 12.
			// The country name again comes from S_CITYNAME.
			String sp=selectCountry.get("S_CITYNAME").toString();
			agent.setCountryId((int)Double.parseDouble(selectCountry.get("N_CITYID").toString()));
			//////////////////////////////////////////////////////////////////////////////
			agent.setProvinceId(0);
			agent.setCityId(0);
			if(selectProvince!=null){//选择了省份
				agent.setProvinceId((int)Double.parseDouble(selectProvince.get("N_PROVID").toString()));
				sp+=" "+selectProvince.get("S_PROVNAME").toString();
				if(selectCity!=null){
					agent.setCityId((int)Double.parseDouble(selectCity.get("N_CITYID").toString()));
					sp+=" "+selectCity.get("S_CITYNAME").toString();
				}
			}
			place.setText(sp);
		}else if (requestCode == BINDMOBILE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {//绑定手机号码
			String mobile=data.getStringExtra("mobile");
			if(mobile!=null){
				mobileNumber.setText(mobile);
				agent.setMobileNumber(mobile);
				// The bound number is pushed into curAgent and saved at once, without waiting for
				// the profile save.
				updateLoginUserInfo(agent);
			}
		}
	}
}
