/*
 * Builds and shows a modal list popup as soon as it is constructed; the header shows the title, or
 * a logo when the title is null. Each string in items becomes a ListViewItem row, rendered by
 * ListViewAdapter with a view holder. Item clicks and close-button clicks go straight to the
 * caller's listeners. hideDialog and isShowDialog let the owner dismiss the popup or check whether
 * it is still up.
 */
package kr.co.valdaren.YonhapNewsSpain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.valdaren.YonhapNewsSpain.R;

public class LanguageDialog {


    ListViewAdapter listViewAdapter = null;
    ArrayList<ListViewItem> itemList = null;

    Context mContext;
    Dialog dialog;

    /**
     * Shows the dialog immediately; callers keep the instance only to close it or query it.
     */
    public LanguageDialog(Context context, String title, ArrayList<String> items, AdapterView.OnItemClickListener listener, View.OnClickListener closeListener) {
        mContext = context;
        showPopUpDialog(title, items, listener, closeListener);

    }
    /**
     * Does nothing if the dialog is already dismissed.
     */
    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowDialog() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }
    private void showPopUpDialog(String title, ArrayList<String> items, AdapterView.OnItemClickListener listener, View.OnClickListener closeListener) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//invisible border , background
        // Touches outside do not close it, so it closes through the caller's close listener or the
        // Back key (a Dialog is cancelable by default).
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_language);

        itemList = new ArrayList<LanguageDialog.ListViewItem>();
        // The adapter holds the same list instance that setListView fills, so notifyDataSetChanged
        // shows the added rows.
        listViewAdapter = new ListViewAdapter(mContext, R.layout.cell_language, itemList);

        ImageView logo_iv = dialog.findViewById(R.id.iv_logo);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        ListView listView = dialog.findViewById(R.id.listview);
        tv_title.setText(title);
        // setText(null) above leaves the text empty; a null title also swaps the header to the
        // logo.
        if (title == null) {
            tv_title.setVisibility(View.GONE);
            logo_iv.setVisibility(View.VISIBLE);
        } else {
            logo_iv.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(listViewAdapter);
        // The listener receives positions that match indices into items, because rows are added in
        // order.
        listView.setOnItemClickListener(listener);
        setListView(items);

        FrameLayout btn_close = dialog.findViewById(R.id.btn_close);
        // Without a close listener the button has no handler and does nothing when tapped.
        if (closeListener != null)
            btn_close.setOnClickListener(closeListener);

        dialog.show();
    }

    private void setListView(ArrayList<String> items) {
        // Appends rather than replaces. It is called once per dialog, so the rows match items one
        // to one, and an empty items list gives an empty list.
        for (int i = 0; i < items.size(); i++) {
            itemList.add(new ListViewItem(items.get(i)));
        }
        listViewAdapter.notifyDataSetChanged();
    }


    /**
     * Each row shows one item's text, with a divider line under every row except the last.
     */
    class ListViewAdapter extends ArrayAdapter<ListViewItem> {
        private int m_layoutId;
        private ArrayList<ListViewItem> m_arrayList;

        public ListViewAdapter(final Context context, final int textViewResourceId,
                               final ArrayList<ListViewItem> objects) {
            super(context, textViewResourceId, objects);
            this.m_arrayList = objects;
            this.m_layoutId = textViewResourceId;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View rowView = convertView;
            final ListViewItem data = m_arrayList.get(position);
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ListViewHolder viewHolder;
            // Inflates and looks up child views only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (rowView == null) {
                rowView = inflater.inflate(m_layoutId, null);
                viewHolder = new ListViewHolder();
                viewHolder.tv_content = rowView.findViewById(R.id.tv_content);
                viewHolder.view_group_line = rowView.findViewById(R.id.view_group_line);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) rowView.getTag();
            }

            viewHolder.tv_content.setText(data.info);

            // Hides the divider on the last row, at position size - 1.
            if (position >= m_arrayList.size() - 1)
                viewHolder.view_group_line.setVisibility(View.GONE);
            else
                viewHolder.view_group_line.setVisibility(View.VISIBLE);
            return rowView;
        }
    }

    static class ListViewHolder {
        TextView tv_content = null;
        View view_group_line = null;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing LanguageDialog. info is the text
     * the row displays.
     */
    public class ListViewItem {
        String info;

        public ListViewItem(String info) {
            this.info = info;

        }
    }
}
