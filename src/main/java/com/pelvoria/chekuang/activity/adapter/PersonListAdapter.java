/*
 * Binds PersonNode items into item_person rows through BaseQuickAdapter, which calls convert with
 * each row's node.
 */
package com.pelvoria.chekuang.activity.adapter;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.node.PersonNode;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PersonListAdapter extends BaseQuickAdapter<PersonNode, BaseViewHolder> {

    public PersonListAdapter() {
        super(R.layout.item_person);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonNode item) {
        helper.setText(R.id.selectPerNameTV, item.getName());
        // The ID number appears only when the auth type is exactly "个人"; any other type, null
        // included, clears the field so a reused row does not keep an earlier number.
        if("个人".equals(item.getAuthType())) {
            helper.setText(R.id.selectPerNoTV, item.getIDNumber());
        } else {
            helper.setText(R.id.selectPerNoTV, "");
        }
    }
}
