/*
 * Pager adapter whose pages are the views in mListViews; page p shows items 3p, 3p+1 and 3p+2 of
 * the host activity's arrayListRecommInfo in its top, left and right slots. For each item present,
 * it sets the title and first content line, loads big_pic[0] from a fixed host through that slot's
 * own ImageAsyncLoader, and makes the slot open DetailActivity with the full list and the item's
 * index. The context must be a BaseHomeActivity, since every step casts to it, and the list is
 * read at each call and click rather than copied.
 */
package com.sz.magazine.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.magazine.R;
import com.sz.magazine.detail.DetailActivity;
import com.sz.magazine.util.ImageAsyncLoader;

import java.util.List;

public class HomePagerAdapter extends PagerAdapter
{

    /**
     * Held by reference, so when the activity clears or refills its list, getCount here changes
     * with it.
     */
    public List<View> mListViews;

    public Context mcontext;

    /**
     * The top, left and right slots each use their own loader.
     */
    private ImageAsyncLoader imageAsyncLoader;
    
    private ImageAsyncLoader imageAsyncLoader1;
    
    private ImageAsyncLoader imageAsyncLoader2;
    
    private static final String TAG = "MyPagerAdapter";

    /**
     * Keeps the caller's list and context as given; the context must be the BaseHomeActivity whose
     * items the pages show.
     */
    public HomePagerAdapter(List<View> mListViews, Context context)
    {
        this.mListViews = mListViews;
        mcontext = context;
        imageAsyncLoader = new ImageAsyncLoader(1);
        imageAsyncLoader1 = new ImageAsyncLoader(1);
        imageAsyncLoader2 = new ImageAsyncLoader(1);
    }

    /**
     * POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged all pages
     * are destroyed and instantiated again from the current list.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2)
    {
        // The page itself, not mListViews.get(arg1): a reload refills that shared list first.
        ((ViewPager) arg0).removeView((View) arg2);
    }

    @Override
    public void finishUpdate(View arg0)
    {
    }

    @Override
    public int getCount()
    {
        return mListViews.size();
    }

    @Override
    public Object instantiateItem(final View arg0, final int position)
    {
        // With no list loaded, nothing is added to the pager, and the null result never matches a
        // view in isViewFromObject.
        if (((BaseHomeActivity) mcontext).arrayListRecommInfo == null)
        {
            return null;
        }
        // Slots are looked up in the stored page view, so the same views are refilled each time
        // this page is instantiated again.
        TextView tvtitletop = (TextView) mListViews.get(position)
                .findViewById(R.id.text_title_top);

        TextView tvcontenttop = (TextView) mListViews.get(position)
                .findViewById(R.id.text_content_top);
        
        TextView tvtitleleft = (TextView) mListViews.get(position)
                .findViewById(R.id.text_title_left);
        
        TextView tvcontentleft = (TextView) mListViews.get(position)
                .findViewById(R.id.text_content_left);
        
        TextView tvtitleright = (TextView) mListViews.get(position)
                .findViewById(R.id.text_title_right);
        
        TextView tvcontentright = (TextView) mListViews.get(position)
                .findViewById(R.id.text_content_right);
        
        final ImageView imageviewtop = (ImageView) mListViews.get(position).findViewById(R.id.img_top);
        
        final ImageView imageviewleft = (ImageView) mListViews.get(position).findViewById(R.id.img_left);
        final ImageView imageviewright = (ImageView) mListViews.get(position).findViewById(R.id.img_right);
 
        // A slot is filled only when its item exists: with 7 items, page 2 fills only the top slot
        // (index 6), since 7 is not greater than 7 or 8, and the left and right slots keep what
        // they held.
        if ((((BaseHomeActivity) mcontext).arrayListRecommInfo.size() > position * 3))
        {
            View view1 = mListViews.get(position).findViewById(R.id.layout_top);
            
            // The list is read when the slot is tapped, so the intent carries whatever list the
            // activity holds then, plus this slot's fixed index into it.
            view1.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(mcontext, DetailActivity.class);
                    intent.putExtra("DATA", ((BaseHomeActivity) mcontext).arrayListRecommInfo);

                    intent.putExtra("ID", position * 3);

                    ((BaseHomeActivity) mcontext).startActivity(intent);
                }
            });

            tvtitletop.setText(((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3).title);
            // content[0] here and big_pic[0] below must exist; an empty array throws
            // ArrayIndexOutOfBoundsException.
            tvcontenttop.setText(((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3).content[0]);
            Log.d("aaa0",((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3).small_pic);
            // A non-null return is shown at once; null shows the t1 placeholder until the callback
            // delivers an image.
            Drawable cacheDrawable = imageAsyncLoader.loadDrawable((BaseHomeActivity) mcontext,"http://www.host.example/" + ((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3).big_pic[0], new ImageAsyncLoader.ImageLoadCallback() {
                        public void imageLoaded(final Drawable drawable) {
                            // Null drawables are ignored, leaving the placeholder or earlier
                            // image; the update is posted through a Handler bound to the looper of
                            // the thread that runs the callback.
                            if (imageviewtop!= null&&drawable != null) {
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        imageviewtop.setImageDrawable(drawable);
                                    }
                                });
                            }
                        }
                    });
            
            if (cacheDrawable == null)
            {
                imageviewtop.setImageResource(R.drawable.t1);

            }
            else
            {
                   imageviewtop.setImageDrawable(cacheDrawable);

            }
        }

        // Same steps as the top slot, for index 3p + 1 with the second loader.
        if ((((BaseHomeActivity) mcontext).arrayListRecommInfo.size() > position * 3 + 1))
        {
            
            View view1 = mListViews.get(position).findViewById(R.id.layout_left);
            
            view1.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(mcontext, DetailActivity.class);
                    intent.putExtra("DATA", ((BaseHomeActivity) mcontext).arrayListRecommInfo);

                    intent.putExtra("ID", position * 3 + 1);

                    ((BaseHomeActivity) mcontext).startActivity(intent);
                }
            });
            tvtitleleft.setText(((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3 + 1).title);
            tvcontentleft.setText(((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3 + 1).content[0]);
            Log.d("aaa1","http://www.host.example/"+((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3 + 1).small_pic);
            Drawable cacheDrawableleft = imageAsyncLoader1.loadDrawable((BaseHomeActivity) mcontext,"http://www.host.example/" + ((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3 + 1).big_pic[0], new ImageAsyncLoader.ImageLoadCallback() {
                        public void imageLoaded(final Drawable drawable) {
                            if (imageviewleft!= null&&drawable != null) {
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        imageviewleft.setImageDrawable(drawable);
                                    }
                                });
                            }
                        }
                    });
            
            if (cacheDrawableleft == null)
            {
                imageviewleft.setImageResource(R.drawable.t1);

            }
            else
            {
                imageviewleft.setImageDrawable(cacheDrawableleft);

            }

        }
        
        // Same steps for index 3p + 2 with the third loader; this slot logs nothing.
        if ((((BaseHomeActivity) mcontext).arrayListRecommInfo.size() > position * 3 + 2))
        {
            
            View view1 = mListViews.get(position).findViewById(R.id.layout_right);
            
            view1.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(mcontext, DetailActivity.class);
                    intent.putExtra("DATA", ((BaseHomeActivity) mcontext).arrayListRecommInfo);

                    intent.putExtra("ID", position * 3 + 2);

                    ((BaseHomeActivity) mcontext).startActivity(intent);
                }
            });
            tvtitleright.setText(((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3 +2).title);
            tvcontentright.setText(((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3 + 2).content[0]);

            Drawable cacheDrawableright = imageAsyncLoader2.loadDrawable((BaseHomeActivity) mcontext,"http://www.host.example/" + ((BaseHomeActivity) mcontext).arrayListRecommInfo.get(
                    position * 3 + 2).big_pic[0], new ImageAsyncLoader.ImageLoadCallback() {
                        public void imageLoaded(final Drawable drawable) {
                            if (imageviewright!= null&&drawable != null) {
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        imageviewright.setImageDrawable(drawable);
                                    }
                                });
                            }
                        }
                    });
            
            if (cacheDrawableright == null)
            {
                imageviewright.setImageResource(R.drawable.t1);

            }
            else
            {
                imageviewright.setImageDrawable(cacheDrawableright);

            }
        }
        // The page is attached at child index 0 and returned as its own key object, which
        // isViewFromObject matches by identity.
        System.out.print("texst");
        ((ViewPager) arg0).addView(mListViews.get(position), 0);

        return mListViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        return arg0 == (arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1)
    {
    }

    /**
     * No state is saved, and restoreState ignores what it receives, so the pager restores nothing
     * through this adapter.
     */
    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @Override
    public void startUpdate(View arg0)
    {
    }
}
