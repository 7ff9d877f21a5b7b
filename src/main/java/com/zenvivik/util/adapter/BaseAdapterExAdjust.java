/*
 * Pads the reported item count up to the next multiple of a configured size, and reports the
 * padding positions as disabled. With no positive size set, it defers to the parent's count.
 */
package com.zenvivik.util.adapter;

/**
 * 调整Adapter能支持总数为某一个值的倍数
 *
 *
 * @param <T>
 */
public class BaseAdapterExAdjust<T> extends BaseAdapterEx<T>
{
    int mAdjustSize=0;
    public void setAdjustSize(int adjustSize) {
        mAdjustSize = adjustSize;
    }

    @Override
    public int getCount() {
        int count;
        if(dataItems==null){
            count=0;
        }else if(mAdjustSize>0)
        {
            int mod=dataItems.size() % mAdjustSize;
            // For example, with 7 items and size 3, mod is 1, so the count is 7+3-1=9, and
            // positions 7 and 8 are padding.
            count=(mod==0) ? dataItems.size() : dataItems.size()+mAdjustSize-mod;
        }else{
            count=super.getCount();
        }
        return count;
    }

  @Override
    public boolean areAllItemsEnabled() {
        return mAdjustSize<=0 && super.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return dataItems==null || dataItems.size() > position;
    }
}
