/*
 * Base activity that creates the data service manager in onCreate and uses it to fetch the
 * recommendation list for an order and an id.
 */
package com.sz.magazine.view;

import android.os.Bundle;

import com.sz.magazine.base.BaseActivity;
import com.sz.magazine.model.beans.RecommInfo;
import com.sz.magazine.model.daos.DataServiceManagerImpl;
import com.sz.magazine.model.daos.IDataServiceManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class BaseHomeDataActivity extends BaseActivity
{
    IDataServiceManager mIDataServiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mIDataServiceManager = DataServiceManagerImpl.getInstance(this);
    }

    /**
     * 取得主界面数据
     */
    public ArrayList<RecommInfo> getInfoList(String order, String id)
    {
        try
        {
            System.out.print("getInfoList, order=" + order);
            // onCreate must have run first, since it sets the manager. An IOException or
            // JSONException is printed and becomes a null result, which callers must check.
            return mIDataServiceManager.getInfoList(order, id);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
