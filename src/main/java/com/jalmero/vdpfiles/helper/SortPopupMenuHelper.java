/*
 * Builds and drives the sort popup for the file list: the constructor loads the saved sort mode,
 * createPopupMenu builds the menu and its click handling, and showPopupMenu displays it with an
 * arrow icon on the active option. The sort mode lives both in mSortType and in the
 * "shared_prefs_sorting" preference, and each tap updates both and asks the adapter to re-sort.
 * Tapping an option that is already in its normal order switches it to reverse, and any other tap
 * selects that option's normal order. createPopupMenu must run before showPopupMenu, which uses
 * mPopupMenu.
 */
package com.jalmero.vdpfiles.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.adapter.FileManagerListRecyclerAdapter;
import com.jalmero.vdpfiles.model.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SortPopupMenuHelper {

    private Context mContext;
    private PopupMenu mPopupMenu;
    private SharedPreferences mSharedPreferences;
    // 0/1 - по дате изменения, 2/3 - по имени, 4/5 - по размеру (вниз/вверх)
    private int mSortType;

    private FileManagerListRecyclerAdapter mAdapter;

    public SortPopupMenuHelper(Context context, FileManagerListRecyclerAdapter adapter){

        // Reads the same preference file and key that selectSortTypeAndShowSortList writes, so a
        // new helper starts from the last chosen order; with nothing saved, it starts in
        // last-modified order.
        mSharedPreferences = context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        mSortType = mSharedPreferences.getInt("shared_prefs_sorting", Constants.SORT_LAST_MODIFIED);
        mContext = context;
        mAdapter = adapter;
    }

    /**
        Создаём popupMenu, назначаем слушатель нажатий, и показываем иконку стрелки вниз/вверх на нажатом пункте и вообще.
     */
    public void createPopupMenu(View view)  {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mPopupMenu = new PopupMenu(mContext, view, Gravity.CENTER, 0, R.style.PopupMenuCenter);
        } else {
            mPopupMenu = new PopupMenu(mContext, view);
        }

        // Each option passes its normal and reverse constants; ids that match no option return
        // false so the click is not consumed.
        mPopupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_sort_by_file_modified:
                    selectSortTypeAndShowSortList(Constants.SORT_LAST_MODIFIED, Constants.SORT_LAST_MODIFIED_REVERSE, mPopupMenu);
                    return true;

                case R.id.action_sort_by_name:
                    selectSortTypeAndShowSortList(Constants.SORT_NAME, Constants.SORT_NAME_REVERSE, mPopupMenu);
                    return true;

                case R.id.action_sort_by_size:
                    selectSortTypeAndShowSortList(Constants.SORT_SIZE, Constants.SORT_SIZE_REVERSE, mPopupMenu);
                    return true;

                default:
                    return false;
            }
        });
        // The items must be inflated before initMenu or changeIcon look them up with findItem.
        mPopupMenu.getMenuInflater().inflate(R.menu.sort_menu, mPopupMenu.getMenu());

        /*
           Для возможности показа иконок для каждого пункта меню.
         */
        try {
            // Looks through PopupMenu's own declared fields for mPopup and calls
            // setForceShowIcon(true) on the object it holds; getMethod finds only public methods,
            // so the call works only where that method is public on the object's runtime class.
            for (Field field : mPopupMenu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(mPopupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception ignored) {
            // иконки просто не будут показаны
        }
    }

    /**
        При нажатии на какой-либо пункт в PopupMenu через слушатель кликов, приходит сюда, дальше пошло из recycler-а
     */
    private void selectSortTypeAndShowSortList(int sortType, int sortInvertType, PopupMenu popupMenu) {

        Menu menu = popupMenu.getMenu();

        // Example: with mSortType SORT_NAME, a tap on name gives SORT_NAME_REVERSE; a second tap
        // finds SORT_NAME_REVERSE, which differs from SORT_NAME, so the else branch restores
        // SORT_NAME. A tap on a different option always lands in the else branch.
        if (mSortType == sortType) {
            mSharedPreferences.edit().putInt("shared_prefs_sorting", sortInvertType).apply();
            mAdapter.sortAndUpdateList(sortInvertType);

            // changeIcon must receive the old mSortType, so the field is updated only after this
            // call.
            changeIcon(mSortType, menu, sortType);

            mSortType = sortInvertType;
        }
        else {
            mSharedPreferences.edit().putInt("shared_prefs_sorting", sortType).apply();
            mAdapter.sortAndUpdateList(sortType);

            changeIcon(mSortType, menu, sortType);

            mSortType = sortType;
        }
    }

    /**
        Меняем иконки
     */
    private void changeIcon(int prevSortType, Menu menu, int currentSortType){
        // Both branches of selectSortTypeAndShowSortList pass the normal constant, so only the
        // normal cases are handled here. A previous value equal to it means the new order is the
        // reverse, shown with the up arrow, as initMenu does; the other two items lose their
        // icons. Any other value leaves the icons unchanged.
        switch (currentSortType) {
            case Constants.SORT_LAST_MODIFIED:
                if (prevSortType == Constants.SORT_LAST_MODIFIED) {
                    menu.findItem(R.id.action_sort_by_file_modified).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_up));
                } else {
                    menu.findItem(R.id.action_sort_by_file_modified).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_down));
                }

                menu.findItem(R.id.action_sort_by_name).setIcon(null);
                menu.findItem(R.id.action_sort_by_size).setIcon(null);

                break;

            case Constants.SORT_NAME:
                if (prevSortType == Constants.SORT_NAME) {
                    menu.findItem(R.id.action_sort_by_name).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_up));
                } else {
                    menu.findItem(R.id.action_sort_by_name).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_down));
                }

                menu.findItem(R.id.action_sort_by_file_modified).setIcon(null);
                menu.findItem(R.id.action_sort_by_size).setIcon(null);

                break;

            case Constants.SORT_SIZE:
                if (prevSortType == Constants.SORT_SIZE) {
                    menu.findItem(R.id.action_sort_by_size).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_up));
                } else {
                    menu.findItem(R.id.action_sort_by_size).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_down));
                }

                menu.findItem(R.id.action_sort_by_name).setIcon(null);
                menu.findItem(R.id.action_sort_by_file_modified).setIcon(null);

                break;
        }
    }

    /**
        При показе меню удаляются все иконки, и добавляется нужная в зависимости от сортируемого типа
     */
    private void initMenu() {

        // Example: mSortType SORT_SIZE_REVERSE leaves only the size item, with ic_select_up. A
        // stored value that matches none of the six cases leaves all three items without an icon.
        Menu menu = mPopupMenu.getMenu();

        menu.findItem(R.id.action_sort_by_file_modified).setIcon(null);
        menu.findItem(R.id.action_sort_by_name).setIcon(null);
        menu.findItem(R.id.action_sort_by_size).setIcon(null);

        switch (mSortType) {
            case Constants.SORT_LAST_MODIFIED:
                menu.findItem(R.id.action_sort_by_file_modified).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_down));
                break;

            case Constants.SORT_LAST_MODIFIED_REVERSE:
                menu.findItem(R.id.action_sort_by_file_modified).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_up));
                break;

            case Constants.SORT_NAME:
                menu.findItem(R.id.action_sort_by_name).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_down));
                break;

            case Constants.SORT_NAME_REVERSE:
                menu.findItem(R.id.action_sort_by_name).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_up));
                break;

            case Constants.SORT_SIZE:
                menu.findItem(R.id.action_sort_by_size).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_down));
                break;

            case Constants.SORT_SIZE_REVERSE:
                menu.findItem(R.id.action_sort_by_size).setIcon(mContext.getResources().getDrawable(R.drawable.ic_select_up));
                break;
        }
    }

    public void showPopupMenu() {
        // Icons are set again right after show from the current mSortType, so a popup shown again
        // after sorting marks the latest choice.
        mPopupMenu.show();
        initMenu();
    }

}
