/*
 * Binds PersonNode items into item_person_certificate rows through BaseQuickAdapter, which holds
 * the data list and the view holder and calls convert for each row. convert fills in the name, ID
 * number and creation time as text. It then has Glide load item.getIDCard() into the card image,
 * with the load tied to the context given to the constructor.
 */
package com.pelvoria.chekuang.activity.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.node.PersonNode;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PersonCertificatesAdapter extends BaseQuickAdapter<PersonNode, BaseViewHolder> {

    private Context context;

    public PersonCertificatesAdapter(Context context) {
        super(R.layout.item_person_certificate);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonNode item) {
        helper.setText(R.id.nameTV, item.getName());
        helper.setText(R.id.cardNoTV, item.getIDNumber());
        helper.setText(R.id.timeTV, item.getCreateTimeStr());
        Glide.with(context).load(item.getIDCard()).into(((ImageView)helper.getView(R.id.cardIV)));
    }
}
