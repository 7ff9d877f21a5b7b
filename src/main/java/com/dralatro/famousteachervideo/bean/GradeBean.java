/*
 * Holds a grade's display name and numeric id, with chained setters and value equality.
 */
package com.dralatro.famousteachervideo.bean;

import android.text.TextUtils;

import com.dralatro.lee.AppUpdate.Utils;

public class GradeBean {

    private String gradeName;

    private int gradeId;

    public String getGradeName() {
        return gradeName;
    }

    public GradeBean setGradeName(String gradeName) {
        this.gradeName = gradeName;
        return this;
    }

    public int getGradeId() {
        return gradeId;
    }

    public GradeBean setGradeId(int gradeId) {
        this.gradeId = gradeId;
        return this;
    }

    /**
     * Equal only to another GradeBean with the same id and name; TextUtils.equals treats two null
     * names as equal, and a null or non-GradeBean argument yields false.
     */
    @Override
    public boolean equals(Object o) {

        boolean ret = false;

        if(!Utils.isNull(o) && o instanceof GradeBean){

            if(((GradeBean)o).getGradeId() == this.getGradeId()
                && TextUtils.equals(((GradeBean)o).getGradeName(), this.getGradeName())){

                ret = true;
            } else {
                ret = false;
            }

        }

        return ret;
    }
}
