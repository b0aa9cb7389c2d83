/*
 * Supplies the rows of an expandable section menu: each AppGroupMenu becomes a group row and its
 * MENU entries become child rows. The chosen menu ID is kept in shared preferences under
 * "select_menu". Both row builders read it to bold and colour the chosen entry, and to expand the
 * group that holds it. Tapping a WEBVIEW group's title stores its ID and hands its link back to
 * the calling activity as a result. Tapping a child's star inserts or deletes that ID in the
 * SQLite favourites table, reloads the FAVORITE group's children from the database, then redraws
 * the list.
 */
package kr.co.valdaren.YonhapNewsSpain.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;

/**
 * Rows are recycled through a ViewHolder kept in each row's tag, so every visual property that
 * differs between rows is set again on each bind.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the holder bound last and is overwritten on every group or child bind; the click
     * listeners capture the group and child models, not this field.
     */
    ViewHolder viewHolder;
    /**
     * Changed in place when favourites change: the star listener replaces the FAVORITE group's
     * MENU here.
     */
    ArrayList<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu> mAppGroupMenuList;
    /**
     * Kept as an Activity because a group tap calls setResult and onBackPressed on it.
     */
    Activity mContext;
    LayoutInflater inflater;
    /**
     * Lets a group row force its own group open with expandGroup while it is being bound.
     */
    ExpandableListView mListView;

    public ExpandableAdapter(Activity mContext, ArrayList<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu> mAppGroupMenuList, ExpandableListView listView) {

        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.mAppGroupMenuList = mAppGroupMenuList;
        this.mListView = listView;
    }

    @Override
    public String getGroup(int groupPosition) {
        return mAppGroupMenuList.get(groupPosition).getNAME();
    }

    @Override
    public int getGroupCount() {
        return mAppGroupMenuList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Builds a group row: title, right expand/collapse arrow, optional left icon, bottom divider
     * and the title's tap behaviour.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if(convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.cell_sections_menu_group, parent, false);
            viewHolder.ll_group = convertView.findViewById(R.id.ll_group);
            viewHolder.tv_groupName = convertView.findViewById(R.id.tv_title);
            viewHolder.iv_left_icon = convertView.findViewById(R.id.iv_left_icon);
            viewHolder.iv_right_icon = convertView.findViewById(R.id.iv_right_icon);
            viewHolder.view_group_line = convertView.findViewById(R.id.view_group_line);

            convertView.setTag(viewHolder);
        }

        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu group = mAppGroupMenuList.get(groupPosition);
        List<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu> childList = group.getMENU();

        viewHolder.tv_groupName.setText(group.getNAME());
        setCustomTypeFace(mContext, viewHolder.tv_groupName, false);
        viewHolder.tv_groupName.setTextColor(mContext.getResources().getColor(R.color.colorBlack));

        // The arrow shows close when expanded and open when collapsed; later steps may override it
        // for a group holding the chosen child or for the FAVORITE group.
        if (isExpanded) {
            // 펼처졌을때.

            viewHolder.iv_right_icon.setImageResource(R.drawable.btn_dropdown_close);
        }
        else {
            // 닫혔을때.
            viewHolder.tv_groupName.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            viewHolder.iv_right_icon.setImageResource(R.drawable.btn_dropdown_open);
        }

        if (group.getMENU() != null && group.getMENU().size() > 0) {
            viewHolder.iv_right_icon.setVisibility(View.VISIBLE);

            // The default is an empty string, so before any choice is stored no child ID matches
            // and no group is forced open.
            String selectMenu = (String)SharedData.getSharedData(mContext, "select_menu", new String());

            for (MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu childMenu : childList) {

                // If the chosen ID is one of this group's children, the group is expanded and its
                // title is bolded. For example, with select_menu "A12" and a child of ID "A12" in
                // a regular group. The FAVORITE group is skipped here because it is expanded
                // unconditionally below.
                if (selectMenu.equals(childMenu.getID()) && !group.getTYPE().toUpperCase().equals("FAVORITE")) {

                    mListView.expandGroup(groupPosition);
                    setCustomTypeFace(mContext, viewHolder.tv_groupName, true);
                    viewHolder.iv_right_icon.setImageResource(R.drawable.btn_dropdown_close);
                }
            }
        }
        else {
            setCustomTypeFace(mContext, viewHolder.tv_groupName, false);
            // A group without children gets no arrow and a regular title.
            viewHolder.iv_right_icon.setVisibility(View.GONE);
        }

        // 좌측 뷰
        if (group.getVIEW_NAME().toUpperCase().equals("HOME")) {
            // 홈
            viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
            // HOME is checked before FAVORITE, so a group matching both gets the home icon and is
            // not expanded by this block.
            viewHolder.iv_left_icon.setBackgroundResource(R.drawable.img_home);
        }
        else if(group.getTYPE().toUpperCase().equals("FAVORITE")) {

            // The FAVORITE group is expanded on every bind and its arrow is hidden. Its title is
            // bold only while it holds at least one favourite.
            mListView.expandGroup(groupPosition);

            // 즐겨찾기
            if (group.getMENU() != null && group.getMENU().size() > 0) {
                setCustomTypeFace(mContext, viewHolder.tv_groupName, true);
            }
            else {
                setCustomTypeFace(mContext, viewHolder.tv_groupName, false);
            }

            viewHolder.iv_left_icon.setVisibility(View.VISIBLE);
            viewHolder.iv_left_icon.setBackgroundResource(R.drawable.img_favorite);

            viewHolder.iv_right_icon.setVisibility(View.GONE);
        }
        else {
            viewHolder.iv_left_icon.setVisibility(View.GONE);
        }

        // Divider rule: every group except the last always shows its line, and the last shows it
        // only while expanded. For example, with 5 groups, position 4 hides the line when
        // collapsed.
        if (groupPosition == mAppGroupMenuList.size() - 1) {

            if (isExpanded) {
                // 펼처졌을때.
                viewHolder.view_group_line.setVisibility(View.VISIBLE);
            }
            else {
                // 닫혔을때.
                viewHolder.view_group_line.setVisibility(View.GONE);
            }
        }
        else {
            viewHolder.view_group_line.setVisibility(View.VISIBLE);
        }


        viewHolder.tv_groupName.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only WEBVIEW groups react to a title tap. The tap saves the group as the
                // selection and returns home=false plus the link URL. The result is set before
                // going back so the starting activity receives it.
                if (group.getLINK_TYPE().equals("WEBVIEW")) {

                    SharedData.saveSharedData(mContext, "select_menu", group.getID());
                    Intent intent = new Intent();
                    intent.putExtra("home", false);
                    intent.putExtra("url", group.getLINK_VALUE());

                    mContext.setResult(Activity.RESULT_OK, intent);
                    mContext.onBackPressed();
                }
            }
        });

        // Read again so the chosen group itself ends bold and blue; this runs last, overriding the
        // black colour set earlier.
        String selectMenu = (String)SharedData.getSharedData(mContext, "select_menu", new String());

        if (selectMenu.equals(group.getID())) {
            setCustomTypeFace(mContext, viewHolder.tv_groupName, true);
            viewHolder.tv_groupName.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
        }


        return convertView;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Expects a non-null MENU for this group, unlike getChildrenCount.
        return mAppGroupMenuList.get(groupPosition).getMENU().get(childPosition).getNAME();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int size = 0;

        // A group whose MENU is null reports zero children, so the list never asks for its child
        // views.
        List<MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu> childList = mAppGroupMenuList.get(groupPosition).getMENU();
        if (childList != null) {
            size = childList.size();
        }

        return size;
    }

    /**
     * Builds a child row: label, favourite star and its selected state, spacing and divider.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if(convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.cell_sections_menu_child, null);

            viewHolder.tv_childName = convertView.findViewById(R.id.tv_title);
            viewHolder.iv_favorite = convertView.findViewById(R.id.iv_favorite);
            viewHolder.ll_child = convertView.findViewById(R.id.ll_child);
            viewHolder.view_child_line = convertView.findViewById(R.id.view_child_line);

            convertView.setTag(viewHolder);
        }

        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu group = mAppGroupMenuList.get(groupPosition);
        MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu.AppChildMenu child = group.getMENU().get(childPosition);

        if (group.getTYPE().toUpperCase().equals("FAVORITE")) {
            // 즐겨찾기 그룹

            for (MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu parentGroup : mAppGroupMenuList) {
                // A favourite child is labelled with its parent group's name, found by matching
                // PARENT_ID to a group ID, e.g. "Sports > Football".
                if (parentGroup.getID().equals(child.getPARENT_ID())) {
                    viewHolder.tv_childName.setText(parentGroup.getNAME() + " > " + child.getNAME());
                }
            }
        }
        else {
            viewHolder.tv_childName.setText(child.getNAME());
        }

        // An IS_FAVORITE value of "N" hides the star; any other value shows it.
        if(child.getIS_FAVORITE().equals("N")) {
            viewHolder.iv_favorite.setVisibility(View.GONE);
        }
        else {
            viewHolder.iv_favorite.setVisibility(View.VISIBLE);
        }

        // A selected star means the menu is already a favourite. A tap on a selected star deletes
        // it, and a tap on an unselected star inserts it.
        viewHolder.iv_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (view.isSelected()) {
                    // 즐겨찾기 취소처리 db Delete 처리.

                    SQLiteUtil.getInstance(mContext).singletonOpen();
                    // The database stays open across the delete and the reload of favourites. It
                    // is closed only after the FAVORITE group's MENU has been replaced.
                    SQLiteUtil.getInstance(mContext).deleteFavriteMenu(child.getID());

                    for(int i = 0; i < mAppGroupMenuList.size(); i++) {
                        MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu groupMenu = mAppGroupMenuList.get(i);

                        if (groupMenu.getTYPE().toUpperCase().equals("FAVORITE")) {

                            // Only the first FAVORITE group found is refreshed, since the loop
                            // breaks there.
                            groupMenu.setMENU(SQLiteUtil.getInstance(mContext).selectFavriteMenu(mAppGroupMenuList));
                            mAppGroupMenuList.set(i, groupMenu);
                            break;
                        }
                    }
                    SQLiteUtil.getInstance(mContext).singletonClose();

                    // Redraws all rows so the FAVORITE group and every star reflect the new table
                    // contents.
                    notifyDataSetChanged();
                }
                else {
                    //즐겨찾기 등록 처리. db insert 처리.
                    SQLiteUtil.getInstance(mContext).singletonOpen();
                    // Mirrors the delete path: write, reload the FAVORITE children, close, redraw.
                    SQLiteUtil.getInstance(mContext).insertFavriteMenu(child.getID());

                    for(int i = 0; i < mAppGroupMenuList.size(); i++) {

                        MobileAppMenuModel.MobileAppMenu.AppMenus.AppGroupMenu groupMenu = mAppGroupMenuList.get(i);

                        if (groupMenu.getTYPE().toUpperCase().equals("FAVORITE")) {
                            groupMenu.setMENU(SQLiteUtil.getInstance(mContext).selectFavriteMenu(mAppGroupMenuList));
                            mAppGroupMenuList.set(i, groupMenu);
                            break;
                        }
                    }

                    SQLiteUtil.getInstance(mContext).singletonClose();

                    notifyDataSetChanged();
                }
            }
        });

        // These are reset first because a recycled row keeps the line and padding of its previous
        // position.
        viewHolder.view_child_line.setVisibility(View.GONE);
        viewHolder.ll_child.setPadding(0, 0, 0, 0);

        // For a group of 3 children, child 0 gets 5.5dp top padding and child 2 shows the divider.
        // In the last group, child 2 instead hides the divider and gets 5.5dp bottom padding.
        if (childPosition == 0) {
            viewHolder.ll_child.setPadding(0, (int) Util.convertDpToPixel(mContext, 5.5f), 0, 0 );
        }

        if (isLastChild) {
            viewHolder.view_child_line.setVisibility(View.VISIBLE);
        }

        if (groupPosition == mAppGroupMenuList.size() - 1 && isLastChild) {
            viewHolder.view_child_line.setVisibility(View.GONE);
            viewHolder.ll_child.setPadding(0, 0, 0, (int) Util.convertDpToPixel(mContext, 5.5f));
        }

        // Children of the FAVORITE group are marked selected without a database lookup.
        if (group.getTYPE().toUpperCase().startsWith("FAVORITE")) {
            viewHolder.iv_favorite.setSelected(true);
        } else {
            // For a group whose NAME starts with LANGUAGE, the star is hidden, overriding the
            // IS_FAVORITE check above.
            if (group.getNAME().startsWith("LANGUAGE")) {
                viewHolder.iv_favorite.setVisibility(View.GONE);
            } else {
                SQLiteUtil.getInstance(mContext).singletonOpen();
                // Other children query the favourites table on each bind; any count above zero
                // marks the star selected.
                int count = SQLiteUtil.getInstance(mContext).isFavoriteMenu(child.getID());
                SQLiteUtil.getInstance(mContext).singletonClose();

                if (count > 0) {
                    viewHolder.iv_favorite.setSelected(true);
                } else {
                    viewHolder.iv_favorite.setSelected(false);
                }
            }
        }

        String selectMenu = (String)SharedData.getSharedData(mContext, "select_menu" , new String());
        // Resets to normal style so a recycled row does not keep bold text.
        viewHolder.tv_childName.setTypeface(viewHolder.tv_childName.getTypeface(), Typeface.NORMAL);

        // The chosen child is bold and blue except inside the FAVORITE group.
        if (selectMenu.equals(child.getID()) && !group.getTYPE().toUpperCase().equals("FAVORITE")) {
            setCustomTypeFace(mContext, viewHolder.tv_childName, true);
            viewHolder.tv_childName.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
        }
        else {
            setCustomTypeFace(mContext, viewHolder.tv_childName, false);
            viewHolder.tv_childName.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which move when favourites are added or removed.
        return false;
    }

    /**
     * On API 26 (Android 8.0) and later, the Barlow regular or bold font resource is loaded. On
     * older versions, the current typeface is kept and only its style changes to NORMAL or BOLD.
     */
    private void setCustomTypeFace(Context context, TextView textView, boolean isBold) {

        if (!isBold) {
            textView.setTypeface(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getResources().getFont(R.font.barlow_regular) : textView.getTypeface(), Typeface.NORMAL);
        }
        else {
            textView.setTypeface(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getResources().getFont(R.font.barlow_bold) : textView.getTypeface(), Typeface.BOLD);
        }
    }


    /**
     * Group rows fill only the group fields and child rows only the child fields; the rest stay
     * null.
     */
    class ViewHolder {

        public LinearLayout ll_group;
        public LinearLayout ll_child;

        public TextView tv_groupName;
        public TextView tv_childName;

        public ImageView iv_left_icon;
        public ImageView iv_right_icon;
        public ImageView iv_favorite;

        public View view_group_line;
        public View view_child_line;
    }
}
