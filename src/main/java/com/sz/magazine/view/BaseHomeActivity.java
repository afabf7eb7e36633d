/*
 * Shows one magazine issue's recommendation items three to a page in a ViewPager, with a row of
 * dot indicators below it, and lets a long horizontal swipe past the first or last page load the
 * neighbouring issue. Loads are started by running a CommTask with an issue number: in onCreate,
 * in onResume when nothing is loaded or the application's gId has changed, and in the fling
 * handler. onRefreshPagesWitch turns arrayListRecommInfo into page views and dots. Every touch
 * reaches a GestureDetector first through dispatchTouchEvent, and mId, currentItem and
 * arrayListRecommInfo are the state shared by the swipe logic, the page listener and the adapter.
 */
package com.sz.magazine.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.magazine.MagazineApplication;
import com.sz.magazine.R;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.task.CommTask;

import java.util.ArrayList;

public class BaseHomeActivity extends BaseHomeDataActivity
{
    /**
     * Items of the loaded issue, null until something assigns it; HomePagerAdapter reads this
     * field directly and maps page p to items 3p, 3p+1 and 3p+2.
     */
    public ArrayList<RecommInfo> arrayListRecommInfo;
    private LinearLayout container;
    /**
     * Built in onCreate and rebuilt in onResume; onResume starts a reload only while this dialog
     * is not showing.
     */
    public Dialog dialogLoading;
    private LayoutInflater inflater;
    private View itemListView;
    private MagazineApplication mApp;
    /**
     * Issue number now shown, as a decimal string; swipes parse it with Integer.parseInt, so it
     * must hold an integer once it is non-empty.
     */
    public String mId;
    private String mLoadedGId; // the application's gId at the last load
    private Button mbtnrefresh;
    private Context mcontext;
    private View sortView;

    LayoutInflater mLayoutInflater;
    /**
     * One inflated view per pager page; the same list object goes to each new HomePagerAdapter and
     * is cleared and refilled on every refresh.
     */
    ArrayList<View> mArrayListView;
    public ViewPager mViewPager;
    public TextView mtvupdatetime;
    public HomePagerAdapter myAdapter;

    private LinearLayout layoutBottom;
    private ImageView imgCur;
    protected static final String TAG = "BaseHomeActivity";
    private GestureDetector gestureDetector;

    private int currentItem = 0; // 当前图片的索引号

    private LinearLayout.LayoutParams params;

    // msg.what == 1: 将 msg.obj 中的图片显示到第 msg.arg1 页
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // Skips when no pages exist; msg.arg1 must be a valid page index or get throws
                    // IndexOutOfBoundsException.
                    if (mArrayListView != null && mArrayListView.size() != 0)
                    {
                        int position = msg.arg1;
                        // A null obj is passed on as null, leaving the page's img_recomm without a
                        // bitmap.
                        Bitmap bitmap = msg.obj == null ? null : (Bitmap) msg.obj;
                        ((ImageView) mArrayListView.get(position).findViewById(R.id.img_recomm))
                                .setImageBitmap(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only logged in onCreate here; set by the one-argument constructor.
     */
    public String m_order;
    /**
     * 0 until the first list-backed refresh sets it to 1; after that, refreshes clear the pager's
     * child views and notify the new adapter.
     */
    public int m_init;

    public BaseHomeActivity()
    {
    }

    public BaseHomeActivity(String order)
    {
        this.m_order = order;
        this.m_init = 0;
    }

    /**
     * 手势监听类
     * 
     */
    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2, float velocityX, float velocityY)
        {
            // Page count is the item count divided by three, rounded up: 7 items give 2 + 1 = 3
            // pages, 6 items give exactly 2, an empty list gives 0. Before a list is loaded, or while
            // no issue number is known (nothing loaded offline), a swipe switches nothing.
            if (arrayListRecommInfo == null || "".equals(mId))
            {
                return false;
            }
            int max = arrayListRecommInfo.size() / 3 + (arrayListRecommInfo.size() % 3 == 0 ? 0 : 1);

            // Both branches need a mostly horizontal drag of at least flaggingWidth pixels; the
            // first needs the finger moving left (e1.x minus e2.x positive) on the last page, the
            // second moving right on page 0. With one page, page 0 is also the last, so a left
            // swipe takes the first branch and a right swipe the second. With an empty list, max -
            // 1 is -1, so only the right swipe can fire.
            boolean isFling = false;

            // 在最后一页继续左滑：切换到上一期
            if ((currentItem) == max - 1 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
                    && ((e1.getX() - e2.getX()) <= -flaggingWidth || (e1.getX() - e2.getX()) >= flaggingWidth)
                    && (e1.getX() - e2.getX()) >= flaggingWidth)
            {
                    isFling = true;
                    Log.d(TAG, "HEHE");

                     // The lowest issue loaded is 1; a value of 1 or less only shows the toast.
                     if (Integer.parseInt(mId)-1 > 0)
                     {
                    CommTask ct = null;
                    // The task gets the lower number as a string, e.g. "4" when mId is "5".
                    ct = new CommTask(mcontext, "" + (Integer.parseInt(mId)-1));
                         
                     // the toast reads mId before the task's load replaces it
                     Toast.makeText(mcontext, "切换到第"+(Integer.parseInt(mId)-1)+"期", Toast.LENGTH_SHORT).show();
                    ct.execute();
                     }
                     else
                     Toast.makeText(mcontext,"已经是第一期",Toast.LENGTH_LONG).show();

            } // 在第一页继续右滑：切换到下一期
            else if ((currentItem) == 0 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
                     && ((e1.getX() - e2.getX()) <= -flaggingWidth || (e1.getX() - e2.getX()) >= flaggingWidth)
                     && (e2.getX() - e1.getX()) >= flaggingWidth)
            {
                    isFling = true;
                    Log.d(TAG, "HAHA");

                     // gIdMax caps the range: with mId "7" and gIdMax "7", 8 is too high and only
                     // the latest-issue toast shows. Both strings must parse as integers or
                     // parseInt throws NumberFormatException.
                     if (Integer.parseInt(mId)+1 <= Integer.parseInt(mApp.gIdMax))
                     {
                    CommTask ct = null;
                    ct = new CommTask(mcontext, "" + (Integer.parseInt(mId)+1));

                     Toast.makeText(mcontext, "切换到第"+(Integer.parseInt(mId)+1)+"期", Toast.LENGTH_SHORT).show();
                    ct.execute();
                     }
                     else
                     Toast.makeText(mcontext,"已经是最新一期",Toast.LENGTH_LONG).show();
            }
            // A true result makes dispatchTouchEvent cancel the event for the child views, so the
            // pager does not also act on the same swipe.
            if (isFling) {
                return true;
            }
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs first because the parent's onCreate sets up the data service manager used for
        // loading.
        super.onCreate(savedInstanceState);

        mcontext = this;
        mId = "";
        inflater = getLayoutInflater();
        View view_load = inflater.inflate(R.layout.loading, null);
        dialogLoading = new Dialog(this, R.style.Dialog);
        dialogLoading.setContentView(view_load);
        mApp = (MagazineApplication) getApplication();
        // The starting issue comes from the application-wide gId; mLoadedGId records it so
        // onResume can tell when it changes.
        String tempId = mApp.gId;

        mId = tempId;
        mLoadedGId = tempId;
        Log.d("ddd", m_order);
        CommTask ct = null;
        ct = new CommTask(this, mId);
        ct.execute();

        setContentView(R.layout.activity_comm);

        initViews();

        // The detector gets every touch through dispatchTouchEvent, not through a view's touch
        // listener.
        gestureDetector = new GestureDetector(new GuideViewTouch());

        // A swipe must travel a third of the screen width: on a display 1080 pixels wide,
        // flaggingWidth is 360.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //取得屏幕宽度
        flaggingWidth = dm.widthPixels / 3;
    }


    @Override
    protected void onResume()
    {
        mApp = (MagazineApplication) getApplication();
        String ts = mApp.gId;

        // Reloads when no list is loaded yet, or when gId differs from the value last loaded here,
        // e.g. another screen changed it from "3" to "5". Swipe loads change mId only, so
        // returning to this screen keeps the swiped-to issue.
        if (arrayListRecommInfo == null || mLoadedGId.equals(ts) == false)
        {
            // Nothing is restarted while the loading dialog is showing; otherwise a fresh dialog
            // replaces the old one, and mId and mLoadedGId both move to the new gId before the
            // task runs.
            if (dialogLoading != null && !dialogLoading.isShowing())
            {
                inflater = getLayoutInflater();
                View view_load = inflater.inflate(R.layout.loading, null);
                dialogLoading = new Dialog(this, R.style.Dialog);
                dialogLoading.setContentView(view_load);
                mId = ts;
                mLoadedGId = ts;
                CommTask ct = new CommTask(this, mId);
                ct.execute();
            }
        }
        super.onResume();
    }

    /**
     * Must run after setContentView, because it looks up the dot container in that layout; it also
     * creates the page list that onRefreshPagesWitch clears.
     */
    private void initViews()
    {
        mLayoutInflater = LayoutInflater.from(this);

        mArrayListView = new ArrayList<View>();

        layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);
    }

    /**
     * Inflates a fresh page with no parent; the adapter attaches it to the pager when the page is
     * instantiated.
     */
    private View addView()
    {
        View itemListView = mLayoutInflater.inflate(R.layout.item_comm_info, null);
        return itemListView;
    }

    public void loadSortActivity()
    {
    }

    /**
     * Rebuilds the whole pager from arrayListRecommInfo: one new page per three items, a new
     * adapter, page 0 selected and a new row of dots. With no list it sets a single page, which
     * the adapter neither fills nor attaches.
     */
    public void onRefreshPagesWitch()
    {
        // The previous adapter holds this same list, so its count also drops to zero here.
        mArrayListView.clear();

        if (arrayListRecommInfo != null)
        {
            int max = arrayListRecommInfo.size() / 3 + (arrayListRecommInfo.size() % 3 == 0 ? 0 : 1);

            System.out.println("max=" + max);
            for (int i = 0; i < max; i++)
            {
                itemListView = addView();
                mArrayListView.add(itemListView);
            }

            myAdapter = new HomePagerAdapter(mArrayListView, this);
            mViewPager = (ViewPager) findViewById(R.id.viewpagercomm);

            // On every build after the first, the old page views are removed from the pager before
            // the new adapter is set.
            if (m_init != 0)
            {
                mViewPager.removeAllViews();
            }

            mViewPager.setAdapter(myAdapter);
            mViewPager.setCurrentItem(0);
            // Reset by hand because the swipe checks read currentItem to tell the first page from
            // the last.
            currentItem = 0;

            if (m_init != 0)
            {
                // Because getItemPosition returns POSITION_NONE, this makes the pager recreate
                // every page from the new list.
                myAdapter.notifyDataSetChanged();
            }

            m_init = 1;

            // Dots get ids 2012 plus the page index, and the first is dark: 7 items give 3 dots
            // with ids 2012, 2013 and 2014.
            layoutBottom.removeAllViews();
            for (int i = 0; i < max; i++)
            {
                imgCur = new ImageView(this);
                imgCur.setBackgroundResource(R.drawable.dot_light);
                imgCur.setId(i + 2012);
                if (imgCur.getId() == 2012)
                {
                    imgCur.setBackgroundResource(R.drawable.dot_dark);
                }

                layoutBottom.addView(imgCur);
            }
            // On each page change, records the page for the swipe checks and redraws all dots,
            // darkening the one whose id is 2012 plus the position; the page count is recomputed
            // from the list current at that moment.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    currentItem = position;
                    Log.d(TAG, "onPageSelected:" + position);
                    int index = position;

                    int max = arrayListRecommInfo.size() / 3
                            + (arrayListRecommInfo.size() % 3 == 0 ? 0 : 1);
                    layoutBottom.removeAllViews();
                    for (int i = 0; i < max; i++)
                    {
                        imgCur = new ImageView(BaseHomeActivity.this);
                        imgCur.setBackgroundResource(R.drawable.dot_light);
                        imgCur.setId(i + 2012);
                        if (imgCur.getId() == index + 2012)
                        {
                            imgCur.setBackgroundResource(R.drawable.dot_dark);
                        }
                        layoutBottom.addView(imgCur);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels)
                {
                    Log.d(TAG, "onPageScrolled:" + position + " " + positionOffset + " "
                            + positionOffsetPixels);
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    Log.d("k", "onPageScrollStateChanged - " + state);
                }
            });
        }
        else
        {
            // Without a list, only a placeholder page is set; m_init, currentItem, the dots and
            // the page listener keep their earlier values.
            itemListView = addView();
            mArrayListView.add(itemListView);

            myAdapter = new HomePagerAdapter(mArrayListView, this);
            mViewPager = (ViewPager) findViewById(R.id.viewpagercomm);
            mViewPager.setAdapter(myAdapter);

            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Asks for confirmation; the negative button only closes the dialog, and the positive one
        // finishes the activity.
        new AlertDialog.Builder(this).setTitle("提示").setIcon(R.drawable.ic_launcher)
                .setMessage("真的要退出吗？").setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).show();
    }
    //flaggingWidth  左右滑动的判断距离
    private int flaggingWidth;

    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch goes to the gesture detector first. When it reports a handled fling, the
        // event is changed to ACTION_CANCEL before normal dispatch, so child views drop the
        // gesture instead of acting on it too.
        if (gestureDetector.onTouchEvent(event))
        {
            event.setAction(MotionEvent.ACTION_CANCEL);

        }
        return super.dispatchTouchEvent(event);
    }
}
