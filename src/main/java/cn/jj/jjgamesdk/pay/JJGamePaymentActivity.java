/*
 * Shows the ways to pay for one goods order and reports the user's choice back through
 * TKAPIPayManager. onCreate reads a JSON extra named "param". Only when checkParams accepts it
 * does the activity inflate the panel and build the list; otherwise it shows a toast and finishes.
 * loadPayMethods turns each filtered quotation string into a PaymentMethodItem for the nested
 * PaymentMethodAdapter and sends row clicks to startPay. Picking a row reports result code 0 with
 * that row's quotation string, while the close view or the back key reports code 1 with an empty
 * string, and in both cases the activity finishes first.
 */
package cn.jj.jjgamesdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jj.util.AppUtils;
import cn.jj.util.JsonUtils;
import cn.jj.util.Logger;
import cn.jj.util.ResourceUtils;
import cn.jj.util.StringUtils;
import cn.jj.util.ToastUtils;
import cn.jj.util.WindowUtils;
import cn.jj.util.data.ValueHolder;
import cn.jj.jjgamesdk.api.TKAPIPayManager;
import cn.jj.jjgamesdk.pay.JJGamePaymentActivity.PaymentMethodAdapter.PaymentMethodItem;
import cn.jj.sdkcomcore.store.PayOrderHelper;
import cn.jj.sdkcomcore.store.QuotationParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JJGamePaymentActivity extends Activity{
    
	/**
	 * Created in loadPayMethods; the click listener reads rows back from it by position.
	 */
	private PaymentMethodAdapter adapter;
	/**
	 * goodsParam and appPayConfig are copied out of the "param" extra by checkParams and are
	 * non-empty once it returns true; loadPayMethods passes both to
	 * QuotationParser.filterQuotations.
	 */
	private String goodsParam;
	private String appPayConfig;
	/**
	 * User's gold from the extra's "userGold" field, compared against a quotation's MoneyAmount in
	 * isGoldInsufficient.
	 */
	private int restGold;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView in initViews, because a window feature can only be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // On a bad extra no views are inflated and nothing is reported to TKAPIPayManager; the
        // activity just closes.
        if(!checkParams()){
        	showToast(getString(ResourceUtils.getStringId(this, "jjgmsdk_param_error")));
        	Logger.error(Logger.callerLocation("JJGamePaymentActivity"), "onCreate--param error");
        	finish();
        	return;
        }
        
        // initViews must come first so that the views loadPayMethods looks up by id exist.
        initViews();
        loadPayMethods();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		updateLayoutForOrientation();
	}
	
	/**
	 * Passes 1.1 and 0.86 to WindowUtils in landscape and 0.9 and 0.97 in portrait; any other
	 * orientation value leaves the window as it is. Runs once after the layout is set and again on
	 * each configuration change the activity receives.
	 */
	private void updateLayoutForOrientation(){
	    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	WindowUtils.setActivityWindowScale(this, 1.1f, 0.86f);
	    } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	WindowUtils.setActivityWindowScale(this, 0.9f, 0.97f);
	    }
	}

	/**
	 * Accepts the extra only if it is non-empty, holds non-empty goodsParam and appPayConfig
	 * strings, and goodsParam passes PayOrderHelper.processSimpleOrder; the order written into
	 * payOrderHolder is not kept. restGold is set only on success.
	 */
	private boolean checkParams() {
		String param = getIntent().getStringExtra("param");
		if(StringUtils.isEmpty(param)){
			return false;
		}
		goodsParam = JsonUtils.getString(param, "goodsParam", "");
		appPayConfig = JsonUtils.getString(param, "appPayConfig", "");
		String userGoldStr = JsonUtils.getString(param, "userGold", "");
		if(StringUtils.isEmpty(goodsParam) || StringUtils.isEmpty(appPayConfig)){
			return false;
		}
		
        ValueHolder payOrderHolder = new ValueHolder<>();
        if(!PayOrderHelper.processSimpleOrder(goodsParam, payOrderHolder)){
            return false;
        }
        restGold = StringUtils.parseIntSafe(userGoldStr);
		
		return true;
	}
	
	private void initViews(){
        int layoutId = ResourceUtils.getLayoutId(this, "jjgamesdk_panel_selpaymeth");
        setContentView(layoutId);
        
        updateLayoutForOrientation();
	}
	
	/**
	 * Clears the header title and subtitle, shows the header icon and attaches an empty adapter,
	 * then fills it from the quotations that filterQuotations selects from appPayConfig for
	 * goodsParam. With no quotations the list stays empty and no click listener is installed, so
	 * the panel can only be closed.
	 */
	private void loadPayMethods(){
		TextView txtPanelTitle = (TextView)findViewById(ResourceUtils.getViewId(this, "jjgm_header_info"));
		ImageView imgPanelTitle = (ImageView)findViewById(ResourceUtils.getViewId(this, "jjgm_header_jjicon"));
		TextView txtPanelSubTitle = (TextView)findViewById(ResourceUtils.getViewId(this, "jjgm_selpaymeth_subtitle"));
		txtPanelTitle.setText("");
		imgPanelTitle.setVisibility(View.VISIBLE);
		txtPanelSubTitle.setText("");
		
		adapter = new PaymentMethodAdapter(this);
		
		ListView listView = (ListView)findViewById(ResourceUtils.getViewId(this, "jjgm_selpaymeth_listview"));
		listView.setAdapter(adapter);
		
		List<String> payParamsList = QuotationParser.filterQuotations(appPayConfig, goodsParam);
        if(null == payParamsList || payParamsList.isEmpty()){
            return;
        }
        
        // The subtitle names the goods through the first filtered entry, and the string resource
        // takes the title as its format argument.
        String jjGoodsId = payParamsList.get(0);
        String goodsTitle = PayOrderHelper.getGoodsTitle(this, jjGoodsId);
        txtPanelSubTitle.setText(getString(ResourceUtils.getStringId(this, "jjgmsdk_bought_info"), goodsTitle));
        
        
        List<PaymentMethodItem> listItem = new ArrayList<PaymentMethodItem>();
        for(int i = 0; i < payParamsList.size(); i++){
            String payParam = payParamsList.get(i);
            // Each entry is a JSON object; fields missing from it come back null from the map and
            // are passed into the item as they are.
            Map<String, String> payParamMap = JsonUtils.toMap(payParam);
            int payMethodId = StringUtils.parseIntSafe(payParamMap.get("PayMethodID"));
            String payMethodName = payParamMap.get("PayMethodName");
            int moneyType = StringUtils.parseIntSafe(payParamMap.get("MoneyType"));
            String moneyTypeName = payParamMap.get("MoneyName");
            String moneyCount = payParamMap.get("MoneyAmount");
            String extraDesc = PayOrderHelper.combineDesc(payParamMap.get("ECASchemeContent"), payParamMap.get("AppSchemeContent"));
            
            PaymentMethodItem item = new PaymentMethodAdapter.PaymentMethodItem();
            item.payMethodName = payMethodName;
            item.extraText = extraDesc;
            
            // The method id picks the row icon; an id not handled here leaves iconRes at 0.
            boolean isJinJinPay = false;
            if(1301 == payMethodId){
                item.iconRes = ResourceUtils.getDrawableId(this, "jjgamesdk_btn_ali");
            }else if(1318 == payMethodId){
                item.iconRes = ResourceUtils.getDrawableId(this, "jjgamesdk_btn_wx");
            }else if(1505 == payMethodId){
                isJinJinPay = true;
                item.iconRes = ResourceUtils.getDrawableId(this, "jjgamesdk_btn_jj");
            }
            
            
            // money type 100 is an amount in fen, shown in yuan, with the fen only when there are any
            if(100 == moneyType){
                // For example MoneyAmount 1205 gives formatCurrency("CNY", 12) followed by ".05",
                // while 1200 gives the formatted 12 with no fraction.
                int fen = StringUtils.parseIntSafe(moneyCount);
                item.costText = StringUtils.formatCurrency("CNY", fen/100) + (fen%100 > 0 ? String.format(Locale.US, ".%02d", fen%100) : "");
            }else if(2 == moneyType){
                item.costText = moneyCount;
            }else{
                item.costText = moneyCount + moneyTypeName;
            }
            
            // A gold row whose amount exceeds restGold gets the remaining-gold text, a gray icon
            // and disabled set to true; the adapter grays such rows out and the click listener
            // ignores them.
            if(isJinJinPay && isGoldInsufficient(payParam)){
                item.extraText = getString(ResourceUtils.getStringId(this, "jjgmsdk_rest_gold_info"), restGold);
                item.iconRes = ResourceUtils.getDrawableId(this, "jjgamesdk_btn_jj_gray");
                item.disabled = true;
            }
            
            // The whole quotation string is kept so that startPay can hand it back unchanged.
            item.payParam = payParam;
            
            // gold payment entries are not listed
            if (!isJinJinPay) {
                listItem.add(item);
            }
        }
        
        adapter.addItems(listItem);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on a disabled row does nothing, so no result is reported for it.
                PaymentMethodItem item = (PaymentMethodItem)adapter.getItem(position);
                if(item.disabled){
                    return;
                }
                
                startPay(item.payParam);
            }
        });
        
	}	

    /**
     * True when restGold is below the quotation's MoneyAmount, for example 50 gold against an
     * amount of 80; an equal amount counts as enough.
     */
    private boolean isGoldInsufficient(String payParam){
        Map<String, String> payParamMap = JsonUtils.toMap(payParam);
        int jinbiCount = StringUtils.parseIntSafe(payParamMap.get("MoneyAmount"));
        return restGold < jinbiCount;
    }
	
	
	/**
	 * For method 1318 the package com.tencent.mm must be installed; if it is not, a toast is shown
	 * and the panel stays open for another choice. Otherwise the activity finishes and the
	 * quotation string goes to handlePayResult with code 0.
	 */
	private void startPay(String payParam){
		int payMethodId = JsonUtils.getInt(payParam, "PayMethodID", 0);
		if (1318 == payMethodId
		        && !AppUtils.isPackageInstalled(this, "com.tencent.mm")) {
		    showToast(getString(ResourceUtils.getStringId(this, "jjgmsdk_wechat_notinstall")));
		    return;
		}
	
		this.finish();
		TKAPIPayManager.getInstance(this).handlePayResult(0, payParam);
	}
	
	/**
	 * Receives a clicked view; only the header close view cancels, and any other view passed in is
	 * ignored.
	 */
	public void clickAction(View v){
		View closeView = findViewById(ResourceUtils.getViewId(this, "jjgm_header_close"));
		if(closeView.equals(v)){
			this.cancelPay();
		}
	}
	
	/**
	 * Reports code 1 with an empty payload so that the caller learns the user backed out.
	 */
	private void cancelPay(){
		this.finish();
		TKAPIPayManager.getInstance(this).handlePayResult(1, "");
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; cancelPay then adds the cancel
		// report.
		super.onBackPressed();
		this.cancelPay();
	}
	
	/**
	 * Feeds the ListView from an in-memory list of PaymentMethodItem; each recycled row view is
	 * inflated once and its child views are cached in a ViewHolder tag.
	 */
	static class PaymentMethodAdapter extends BaseAdapter{

		List<PaymentMethodItem> items;
		LayoutInflater inflater;
		Context context;
		/**
		 * The same expand drawable is used for every row and is looked up once in the constructor.
		 */
		int expandIconRes; 
		
		
		public PaymentMethodAdapter(Context context){
			this.context = context;
			items = new ArrayList<PaymentMethodItem>();
			inflater = LayoutInflater.from(context);
			expandIconRes = ResourceUtils.getDrawableId(this.context, "jjgm_btn_expand");
		}
		
		/**
		 * Appends to the existing rows rather than replacing them, then refreshes the list once
		 * for the whole batch.
		 */
		public void addItems(List<PaymentMethodItem> theItems){
			items.addAll(theItems);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions; the rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A null convertView means a fresh row: inflate it and store its five child views in a
			// ViewHolder set as the tag. A recycled row reuses that tag.
			if(convertView == null){
				convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "jjgamesdk_item_selpaymeth"), null);
				
				holder = new ViewHolder();
				holder.iconView = (ImageView)convertView.findViewById(ResourceUtils.getViewId(context, "jjgm_spm_item_icon"));
				holder.payMethodView = (TextView)convertView.findViewById(ResourceUtils.getViewId(context, "jjgm_spm_item_paymeth"));
				holder.costView = (TextView)convertView.findViewById(ResourceUtils.getViewId(context, "jjgm_spm_item_cost"));
				holder.extraView = (TextView)convertView.findViewById(ResourceUtils.getViewId(context, "jjgm_spm_item_extra"));
				holder.expandView = (ImageView)convertView.findViewById(ResourceUtils.getViewId(context, "jjgm_spm_item_expand"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			
			PaymentMethodItem item = items.get(position);
			
			// A Drawable set on the item takes precedence over iconRes.
			if(null == item.icon){
				holder.iconView.setImageResource(item.iconRes);
			}else{
				holder.iconView.setImageDrawable(item.icon);
			}
			
            holder.payMethodView.setText(item.getPayMethodName());
			
			holder.costView.setText(item.getCostText());
			
			holder.expandView.setImageResource(expandIconRes);
			
			// The extra line is removed with GONE when empty, so the row closes up instead of
			// leaving a blank line.
			if(!StringUtils.isEmpty(item.getExtraText())){
				holder.extraView.setVisibility(View.VISIBLE);
				holder.extraView.setText(item.getExtraText());
			}else{
				holder.extraView.setVisibility(View.GONE);
			}
			
			// Disabled rows get gray text, and the expand icon is hidden with INVISIBLE so that
			// its space in the row is kept.
			if(item.disabled){
				int disabledColor = Color.GRAY;
				holder.payMethodView.setTextColor(disabledColor);
				holder.costView.setTextColor(disabledColor);
				holder.extraView.setTextColor(disabledColor);
				holder.expandView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		static class ViewHolder{
			ImageView iconView;
			TextView payMethodView;
			TextView costView;
			TextView extraView;
			ImageView expandView;
		}
		
        /**
         * Data holder filled by loadPayMethods; its getters turn null text into an empty string,
         * so setText and the isEmpty check never receive null.
         */
        public static class PaymentMethodItem{
        	public int iconRes;
        	public Drawable icon;
        	public String payMethodName;
        	public String costText;
        	public String extraText;
        	public boolean disabled;  
        	public String payParam;
        	
        	
			public String getPayMethodName() {
				return (payMethodName != null) ? payMethodName : "";
			}
			public String getExtraText() {
				return (extraText != null) ? extraText : "";
			}
			public String getCostText() {
				return (costText != null) ? costText : "";
			}
			
        }
		
	}

    /**
     * A short, centered toast used for parameter errors and the missing-package notice.
     */
    private void showToast(String message) {
        ToastUtils.showToast(this, message, ToastUtils.LENGTH_SHORT,
                ToastUtils.GRAVITY_CENTER);
    }
}
