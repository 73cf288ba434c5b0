/*
 * Backs a shopping-cart expandable list in which each group is a shop and its children are that
 * shop's products plus one trailing footer row. Per-group state lives in four parallel arrays
 * indexed by group position: edit mode, buyer note, chosen delivery option and subtotal. The
 * confirm-order screen reads the last three through getters once the footers have been drawn.
 * Product rows register their display views and edit controls in showViews and editViews, tagged
 * with the group position, so a shop header's edit and done buttons can switch every row of that
 * shop at once. Quantity changes and deletions are written through CartDbManager and then reported
 * to an OnDataSetChanged listener with a change type of 0, 1 or 2.
 */
package com.midanor.caishichang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.R;
import com.midanor.caishichang.dao.CartDbManager;
import com.midanor.caishichang.data.CartProductBean;
import com.midanor.caishichang.data.CartShopBean;
import com.midanor.caishichang.data.ExpressBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车适配器
 *
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<CartShopBean> cartShopBeans;
    private List<List<CartProductBean>> childList;
    private boolean isConfirmOrder = false;
    /**
     * One flag per shop group. While it is true, that shop's rows show the delete label and
     * quantity editor instead of the price, count and parameter text.
     */
    private boolean[] isEditModes;
    /**
     * Buyer note per group. The footer's TextWatcher keeps it current and getMessages exposes it.
     */
    private String[] messages;
    /**
     * Delivery option per group. It starts as a placeholder with id -1 and price 0 and is replaced
     * only when the user picks an entry in the footer dialog.
     */
    private ExpressBean[] expressBeans;
    /**
     * Subtotal per group, rounded to cents. It is written only when a confirm-order footer is
     * drawn, so it stays 0 for a group whose footer has not been rendered yet.
     */
    private float[] prices;
    /**
     * Price, count and parameter views from every product row built so far, each tagged with its
     * group position. The header's edit and done handlers scan this list to hide or show them.
     */
    private List<View> showViews = new ArrayList<View>();
    /**
     * Delete labels and quantity editors from every product row built so far, tagged with their
     * group position in the same way as showViews.
     */
    private List<View> editViews = new ArrayList<View>();
    private OnDataSetChanged onDataSetChanged;
    /**
     * Formats subtotals with exactly two decimals, so 12.5 is shown as 12.50.
     */
    DecimalFormat mFormat = new DecimalFormat("#0.00");
    /**
     * User id that scopes every cart database delete and update made by this adapter.
     */
    String mUserId = "";


    /**
     * Reads the user id from shared preferences, falling back to empty. It then sizes the four
     * per-group arrays once from the current shop list, so a group position must stay below the
     * shop count given here. Each slot starts out of edit mode, with an empty note, the
     * placeholder delivery option and a subtotal of 0.
     */
    public ExpandableListViewAdapter(Context context, List<CartShopBean> cartShopBeans,
                                     List<List<CartProductBean>> childList, boolean isConfirmOrder) {
        this.context = context;
        mUserId = context.getSharedPreferences("zscsc", Context.MODE_PRIVATE).getString("id", "");
        this.cartShopBeans = cartShopBeans;
        this.childList = childList;
        this.isConfirmOrder = isConfirmOrder;
        isEditModes = new boolean[getGroupCount()];
        messages = new String[getGroupCount()];
        expressBeans = new ExpressBean[getGroupCount()];
        prices = new float[getGroupCount()];
        for (int i = 0; i < getGroupCount(); i++) {
            isEditModes[i] = false;
            messages[i] = "";
            expressBeans[i] = new ExpressBean(-1, "请选择", 0);
            prices[i] = 0;
        }
    }

    @Override
    public int getGroupCount() {
        return cartShopBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One more than the product count, because the extra last child is the footer row (an
        // order summary or an empty spacer). A shop with 2 products therefore has 3 children.
        return childList.get(groupPosition).size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cartShopBeans.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // 最后一个子项是页脚，没有对应的商品
        List<CartProductBean> beans = childList.get(groupPosition);
        return childPosition < beans.size() ? beans.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, which shift when rows are deleted, so they are reported as
        // unstable.
        return false;
    }

    public String[] getMessages() {
        // Returns the field itself, so the caller sees later edits made by the footer watchers.
        return messages;
    }

    public ExpressBean[] getExpressBeans() {
        return expressBeans;
    }

    public float[] getPrices() {
        return prices;
    }

    /**
     * Inflates a new header on each call without reusing convertView. It sets the shop name and
     * badge, then wires edit and done buttons that switch the whole group's edit mode.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.item_cart_shop,
                null);
        final TextView type = (TextView) layout.findViewById(R.id.id_type);
        // The badge starts hidden, and the text and background set below do not make it visible
        // again.
        type.setVisibility(View.GONE);
        TextView name = (TextView) layout.findViewById(R.id.id_dianpu_name);
        final ImageView edit = (ImageView) layout.findViewById(R.id.id_edit);
        final TextView complete = (TextView) layout.findViewById(R.id.id_complete);
        CartShopBean bean = cartShopBeans.get(groupPosition);
        if ("满赠".equals(bean.getShopType())) {
            type.setBackgroundResource(R.drawable.text_manzen_bg);
            type.setText("满赠");
        } else if ("包邮".equals(bean.getShopType())) {
            type.setBackgroundResource(R.drawable.text_blue_bg);
            type.setText("包邮");
        }
        name.setText(bean.getShopName());
        // The confirm-order screen offers no editing, so both buttons are removed whatever
        // isEditModes holds.
        if (isConfirmOrder) {
            edit.setVisibility(View.GONE);
            complete.setVisibility(View.GONE);
            type.setVisibility(View.GONE);
        } else {
            // Shows the button that matches the saved mode, since headers are rebuilt on each
            // redraw.
            if (isEditModes[groupPosition]) {
                edit.setVisibility(View.GONE);
                complete.setVisibility(View.VISIBLE);
            } else {
                edit.setVisibility(View.VISIBLE);
                complete.setVisibility(View.GONE);
            }
        }
        // Puts this group into edit mode by hiding every registered display view whose tag equals
        // this group and showing its edit views. Each tag is cast to Integer and unboxed, so every
        // view in the two lists must carry the Integer group position set in getChildView.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.setVisibility(View.GONE);
                complete.setVisibility(View.VISIBLE);
                isEditModes[groupPosition] = true;
                for (View showView : showViews) {
                    if ((Integer) showView.getTag() == groupPosition) {
                        showView.setVisibility(View.INVISIBLE);
                    }
                }
                for (View editView : editViews) {
                    if ((Integer) editView.getTag() == groupPosition) {
                        editView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // Leaves edit mode by reversing the visibility swap. It then reports type 1 so the host
        // can refresh at group level after edits made while editing.
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.setVisibility(View.VISIBLE);
                complete.setVisibility(View.GONE);
                isEditModes[groupPosition] = false;
                for (View editView : editViews) {
                    if ((Integer) editView.getTag() == groupPosition) {
                        editView.setVisibility(View.INVISIBLE);
                    }
                }
                for (View showView : showViews) {
                    if ((Integer) showView.getTag() == groupPosition) {
                        showView.setVisibility(View.VISIBLE);
                    }
                }
                if (onDataSetChanged != null) {
                    onDataSetChanged.onDataSetChanged(1);
                }
            }
        });
        return layout;
    }

    /**
     * Returns a product row for each child except the last one, which becomes a footer. As with
     * headers, a new view is inflated on each call.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View view = null;
        if (!isLastChild) {
            LinearLayout layout = (LinearLayout) LinearLayout.inflate(context,
                    R.layout.item_cart_product, null);
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.id_checkbox);
            ImageView image = (ImageView) layout.findViewById(R.id.id_image);
            TextView title = (TextView) layout.findViewById(R.id.id_title);
            final TextView price = (TextView) layout.findViewById(R.id.id_price);
            TextView delete = (TextView) layout.findViewById(R.id.id_delete);
            final TextView num = (TextView) layout.findViewById(R.id.id_num);
            final TextView parm = (TextView) layout.findViewById(R.id.id_cart_parm);


            // The tags let the header handlers find these views. Every call appends to showViews
            // and editViews, so each redraw of a row adds another set of entries.
            price.setTag(groupPosition);
            num.setTag(groupPosition);
            parm.setTag(groupPosition);
            showViews.add(price);
            showViews.add(num);
            showViews.add(parm);

            final LinearLayout editLayout = (LinearLayout) layout.findViewById(R.id.id_input);
            final Button reduce = (Button) layout.findViewById(R.id.btn_reduce);
            final Button add = (Button) layout.findViewById(R.id.btn_add);
            final EditText editNum = (EditText) layout.findViewById(R.id.id_edit_num);
            delete.setTag(groupPosition);
            editLayout.setTag(groupPosition);
            editViews.add(delete);
            editViews.add(editLayout);


            // 显示数据
            List<CartProductBean> chileBeans = childList.get(groupPosition);
            // childPosition is always below the product count here, because the last child takes
            // the footer branch.
            final CartProductBean bean = chileBeans.get(childPosition);
            ImageLoader.getInstance().displayImage(bean.getPhoto(), image);
            checkBox.setChecked(bean.isChecked());
            title.setText(bean.getTitle());
            price.setText("￥" + bean.getPrice());
            num.setText("x" + bean.getNum());
            editNum.setText(bean.getNum() + "");
            // A preorder date takes precedence over the parameter name. When neither is set, the
            // label is blank.
            if (!TextUtils.isEmpty(bean.getDate())) {
                // 预先下单的商品
                parm.setText("开订时间：" + bean.getDate());
            } else if (TextUtils.isEmpty(bean.getParamName())) {
                parm.setText("");
            } else {
                parm.setText("参数：" + bean.getParamName());
            }

            // Starting visibility follows the group's saved mode, so rows rebuilt after scrolling
            // match the header. Views are switched with INVISIBLE rather than GONE, so the row
            // keeps the same layout size in both modes.
            if (isEditModes[groupPosition]) {
                delete.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                price.setVisibility(View.INVISIBLE);
                num.setVisibility(View.INVISIBLE);
                parm.setVisibility(View.INVISIBLE);
            } else {
                delete.setVisibility(View.INVISIBLE);
                editLayout.setVisibility(View.INVISIBLE);
                price.setVisibility(View.VISIBLE);
                num.setVisibility(View.VISIBLE);
                parm.setVisibility(View.VISIBLE);
            }

            // 设置监听事件
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the tick on the bean itself, then reports change type 0 for a
                    // child-level refresh.
                    bean.setChecked(isChecked);
                    if (onDataSetChanged != null) {
                        onDataSetChanged.onDataSetChanged(0);
                    }
                }
            });
            // 删除某个商品
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the database row by product id, parameter name and user, then
                    // removes the entry at the captured childPosition from the in-memory list.
                    CartDbManager cartDbManager = new CartDbManager(context);
                    cartDbManager.deleteByIdAndParm(bean.getPid(), bean.getParamName(), mUserId);
                    cartDbManager.closeDB();
                    childList.get(groupPosition).remove(childPosition);
                    int changeType = 1;// 表示刷新一级列表
                    // If the shop has no products left, its entry is dropped from childList and
                    // type 2 is reported instead of 1.
                    if (childList.get(groupPosition).size() == 0) {
                        childList.remove(groupPosition);
                        changeType = 2;// 表示刷新所有列表
                    }
                    if (onDataSetChanged != null) {
                        onDataSetChanged.onDataSetChanged(changeType);
                    }
                }
            });

            // 减少数量
            reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An emptied field counts as the quantity saved last.
                    int num = TextUtils.isEmpty(editNum.getText()) ? bean.getNum() : Integer.valueOf(editNum.getText().toString());
                    // The quantity never drops below 1: at 1 a toast is shown and nothing is
                    // saved. For example, when the field shows 3, a press writes 2 to the field,
                    // the bean and the database, then reports type 0.
                    if (num <= 1) {
                        Toast.makeText(context, "不能再少啦", Toast.LENGTH_SHORT).show();
                    } else {
                        num = num - 1;
                        editNum.setText(num + "");
                        // Fetches the bean again through the list at the captured positions, then
                        // saves the new count both on it and in the database.
                        CartProductBean c = childList.get(groupPosition).get(childPosition);
                        c.setNum(num);
                        CartDbManager cartDbManager = new CartDbManager(context);
                        cartDbManager.updateNumByParmAndPid(num, c.getPid(), c.getParamName(), mUserId);
                        cartDbManager.closeDB();
                        if (onDataSetChanged != null) {
                            onDataSetChanged.onDataSetChanged(0);
                        }
                    }
                }
            });
            // 增加数量
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No upper limit is applied, and an emptied field counts as in reduce.
                    int num = TextUtils.isEmpty(editNum.getText()) ? bean.getNum() : Integer.valueOf(editNum.getText().toString());
                    // For example, when the field shows 4, a press writes 5 to the field, the bean
                    // and the database, then reports type 0.
                    num = num + 1;
                    editNum.setText(num + "");
                    CartProductBean c = childList.get(groupPosition).get(childPosition);
                    c.setNum(num);
                    CartDbManager cartDbManager = new CartDbManager(context);
                    cartDbManager.updateNumByParmAndPid(num, c.getPid(), c.getParamName(), mUserId);
                    cartDbManager.closeDB();
                    if (onDataSetChanged != null) {
                        onDataSetChanged.onDataSetChanged(0);
                    }
                }
            });
            view = layout;
            // 确定订单不显示CheckBox
            if (isConfirmOrder) {
                // Rows on the confirm-order screen cannot be ticked, so the checkbox is removed.
                checkBox.setVisibility(View.GONE);
            }
        } else {
            if (isConfirmOrder) {
                // Builds the order-summary footer: item count, subtotal, delivery choice and buyer
                // note for this shop.
                LinearLayout layout = (LinearLayout) LinearLayout.inflate(context,
                        R.layout.footer_comfirm_order, null);
                int itemCount = 0;// 商品件数
                float priceCount = 0;// 合计
                List<CartProductBean> beans = childList.get(groupPosition);
                // Adds up the counts and the price times count over the shop's products. For
                // example, 2 × 3.50 plus 1 × 1.25 gives 3 items and 8.25.
                for (int i = 0; i < beans.size(); i++) {
                    itemCount += beans.get(i).getNum();
                    float num = (float) beans.get(i).getNum();
                    priceCount += beans.get(i).getPrice() * num;
                }
                // Rounds to cents: 8.254 × 100 = 825.4, which rounds to 825, and dividing by 100
                // gives 8.25.
                priceCount = Math.round(priceCount * 100) / (float) 100;
                TextView tvItemCount = (TextView) layout.findViewById(R.id.tv_item_count);
                TextView tvPriceCount = (TextView) layout.findViewById(R.id.tv_price_count);
                final TextView tvExpress = (TextView) layout.findViewById(R.id.tv_express);
                // Caches the subtotal for getPrices each time this footer is drawn.
                prices[groupPosition] = priceCount;
                tvItemCount.setText(new StringBuilder("共").append(itemCount).append("件商品").toString());
                tvPriceCount.setText("合计：￥" + mFormat.format(priceCount));
                // Shows the current delivery choice, which is the placeholder name until the user
                // picks one.
                tvExpress.setText(expressBeans[groupPosition].getName());
                // Opens a dialog whose list starts empty. The list is filled when the request,
                // sent with this shop's id and num 1, completes.
                tvExpress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context,
                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle("配送方式");
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                                R.layout.tv_content_center);
                        final List<ExpressBean> beans = new ArrayList<ExpressBean>();

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", cartShopBeans.get(groupPosition).getShopId());
                        map.put("num", "1");
                        GetStrAsyncTask asyncTask = new GetStrAsyncTask();
                        asyncTask.executeOnExecutor(Executors.newCachedThreadPool(),
                                "https://shop.example/api/?action=product&control=shop", map);
                        asyncTask.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
                            @Override
                            public void complete(String result) {
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    // The returns field picks the branch. With 0 the server
                                    // message is shown, with 1 the delivery options are read, and
                                    // any other value adds nothing. A parse failure is only
                                    // logged.
                                    String code = obj.getString("returns");
                                    if ("0".equals(code)) {
                                        Util.showToast(context, Util.getJsonStr(obj, "message"));
                                    } else if ("1".equals(code)) {
                                        JSONArray list = obj.getJSONObject("taocanlist")
                                                .getJSONArray("list");
                                        for (int j = 0; j < list.length(); j++) {
                                            JSONObject jo = list.getJSONObject(j);
                                            int id = jo.getInt("id");
                                            String name = jo.getString("name");
                                            // The price arrives as a string and is parsed to
                                            // float. A malformed entry throws, and the catch below
                                            // stops the loop, so entries read before it stay in
                                            // the list.
                                            float price = Float.valueOf(jo.getString("price"));
                                            ExpressBean bean = new ExpressBean();
                                            bean.setId(id);
                                            bean.setName(name);
                                            bean.setPrice(price);
                                            beans.add(bean);
                                            // Each label takes the form name - price元. Its index
                                            // in the adapter matches its index in beans, because
                                            // both are appended in the same step.
                                            arrayAdapter.add(new StringBuilder(name).append(" - ")
                                                    .append(price).append("元").toString());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes beans directly, relying on the matching order of
                                // the two lists.
                                expressBeans[groupPosition] = beans.get(which);
                                tvExpress.setText(expressBeans[groupPosition].getName());
                            }
                        });
                        builder.show();
                    }
                });
                EditText etmsg = (EditText) layout.findViewById(R.id.et_msg);
                // Restores the saved note because footers are rebuilt. The watcher then writes
                // every edit back into messages for this group.
                etmsg.setText(messages[groupPosition]);
                etmsg.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        messages[groupPosition] = s.toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                view = layout;
            } else {
                // Outside the confirm-order screen, the footer is just an empty layout.
                view = LinearLayout.inflate(context,
                        R.layout.footer_empty, null);
            }
        }
        return view;
    }

    /**
     * 设置某个子项是否可以选择
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row, including the footer, reports itself as selectable.
        return true;
    }

    public void setOnDataSetChanged(OnDataSetChanged onDataSetChanged) {
        this.onDataSetChanged = onDataSetChanged;
    }

    /**
     * Checkbox and quantity changes send 0. The done button, or a deletion that leaves products
     * behind, sends 1. A deletion that empties a shop sends 2.
     */
    public interface OnDataSetChanged {
        /**
         * @param changeType 0 - 刷新子级列表
         *                   1 - 刷新一级列表
         *                   2 - 刷新所有列表
         */
        void onDataSetChanged(int changeType);
    }

}
