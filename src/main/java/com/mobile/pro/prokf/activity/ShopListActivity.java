/*
 * Lets the user pick one shop (account) from a list passed in by the caller and returns it as the
 * activity result. initData copies the incoming list into mlist, hands that same list object to
 * ShopListAdapter and registers a click callback. Tapping an enabled shop puts it in the
 * CHOOSE_SHOP extra, sets RESULT_OK and finishes; tapping a disabled shop only shows a toast, so
 * the screen stays open.
 */
package com.mobile.pro.prokf.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.bean.Shop;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity {

    /**
     * Result extra key whose value is the chosen Shop.
     */
    public static final String CHOOSE_SHOP="choose_shop";
    /**
     * Input extra key for a Serializable List of Shop.
     */
    public static final String INIT_LIST="init_list";

    private RecyclerView recyclerView;
    private ShopListAdapter adapter;
    /**
     * Created once and never replaced: initData fills it in place, and the adapter keeps a
     * reference to this same instance.
     */
    private List<Shop> mlist = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_shoplist);
        recyclerView = findViewById(R.id.recyclerView);
        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText("账号选择");
    }

    @Override
    public void initListener() {

    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {


        // Unchecked cast. If the extra is absent, the list stays empty and the screen shows no
        // rows.
        List<Shop> list= (List<Shop>) getIntent().getSerializableExtra(INIT_LIST);
        if(list!=null){
            mlist.clear();
            mlist.addAll(list);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShopListAdapter(this, mlist);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Shop shop) {
                if(shop.isEnable()){
                    Intent intent=new Intent();
                    intent.putExtra(CHOOSE_SHOP,shop);
                    // The caller reads the shop from CHOOSE_SHOP in its own onActivityResult.
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    showToast("账号已禁用");
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }


    /**
     * Holds the list it is given rather than a copy, so its contents are whatever the activity's
     * mlist currently holds.
     */
    private class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder>{

        private List<Shop> mList;
        private Context mContext;

        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public ShopListAdapter(Context mContext, List<Shop> mList) {
            this.mList = mList;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.shop_list_item,null));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Reads the outer mlist, which is the same object passed in as mList, so the size and
            // the items agree.
            Shop shop=mlist.get(position);
            // The first row hides its divider; INVISIBLE keeps the divider's space, so every row
            // keeps the same height.
            if(position==0){
                holder.divider.setVisibility(View.INVISIBLE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Builds the label as agentName(company), leaving the company part out when it is null
            // or empty. Agent "A" with company "B" shows as "A(B)".
            StringBuilder stringBuilder=new StringBuilder();
            stringBuilder.append(shop.getAgentName());
            if(!TextUtils.isEmpty(shop.getCompany())){
                stringBuilder.append("("+shop.getCompany()+")");
            }
            // Disabled shops are drawn dimmed but can still be tapped, and the activity's callback
            // answers that tap with a toast.
            if(shop.isEnable()){
                holder.tvName.setTextColor(ContextCompat.getColor(mContext,R.color.black));
            }else{
                holder.tvName.setTextColor(ContextCompat.getColor(mContext,R.color.alpha_black));
            }
            holder.tvName.setText(stringBuilder);
            // A new listener is set on each bind, so a recycled row always reports the shop it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener registered, a tap does nothing.
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(shop);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }


        private class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tvName;
            private ImageView icon;
            private View divider;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                tvName = itemView.findViewById(R.id.tvName);
                divider=itemView.findViewById(R.id.divider);
            }
        }

    }

    /**
     * Callback the adapter uses to report a tapped shop back to the activity.
     */
    public interface OnItemClickListener{
        void onItemClick(Shop shop);
    }

}
