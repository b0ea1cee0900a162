/*
 * Inflates the contacts screen layout, sets its title and shows the presenter's adapter in a
 * vertical RecyclerView. Assigning a presenter, through setPresenter or bindPresenter, immediately
 * calls its start, which loads the list. After that, the title bar's right button forwards clicks
 * to the presenter's popup menu.
 */
package com.ralvodor.homepage.contacts;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.ToastUtils;

import mvp.adapter.holder.ViewHolder;

public class ContactsView extends ViewHolder implements View.OnClickListener, ContactsContract2.View2 {

    private ContactsContract2.Presenter presenter;
    private final RecyclerView recyclerView;


    public ContactsView(Context context) {
        // Inflated with no parent; the ViewHolder base keeps the root as itemView, which the
        // lookups below search.
        super(LayoutInflater.from(context).inflate(R.layout.bm_layout_todo, null));
        ViewHelper.from(itemView)
                .setTextRes(R.id.title_bar_center_text, R.string.home_contacts)
                .setOnClickListener(R.id.navi_bar_rightbtn, this)
        ;

        recyclerView = (RecyclerView) ViewHelper.from(itemView).findView(R.id.rv_todo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setBackgroundColor(context.getResources().getColor(R.color._f8f8f8));
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adpater) {
        recyclerView.setAdapter(adpater);
    }

    @Override
    public void showToast(String content) {
        ToastUtils.showToastLong(getContext(), content);
    }

    public void bindPresenter(ContactsContract2.Presenter presenter) {
        this.presenter = presenter;
        // Because start runs here, each call to bindPresenter builds a new adapter and reloads
        // both sections.
        this.presenter.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_bar_rightbtn:
                presenter.showPopupMenu2(view);
                break;
        }
    }

    @Override
    public void setPresenter(ContactsContract2.Presenter presenter) {
        bindPresenter(presenter);
    }
}
