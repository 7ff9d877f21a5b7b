/*
 * Holds the current video filter (subject, grade, publisher and address) as a lazily created
 * singleton that observers watch. Setters ignore empty or unchanged values, store the new one,
 * mark the object changed and notify. The no-argument notifyObservers is held back while any of
 * subject, publisher or address is null, and address changes are announced with
 * TYPE_ADDRESS_CHANGED as the argument. Defaults come from app resources, and saveSelf and
 * restoreSelf copy the state to and from SharedPreferences without notifying.
 */
package com.dralatro.famousteachervideo.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralatro.famousteachervideo.R;
import com.dralatro.famousteachervideo.api.LogHelper;
import com.dralatro.famousteachervideo.bean.GradeBean;
import com.dralatro.famousteachervideo.config.Appen;
import com.dralatro.lee.AppUpdate.Utils;

import java.util.Observable;

/**
 * 存储单例对象
 */
public class SelectedTypeInfo extends Observable{
    /**
     * isLocal compares against LOCAL; an empty value is also treated as local.
     */
    public static final String LOCAL = "local";//本地
    public static final String ONLINE = "online";//网络

    private String subject;//学科
    private GradeBean gradeBean;//年级
    private String publisher;//版本
    private String address;//地址类型，全部 网络 本地
    private String localAddress;//经过选择后的真实地址
    /**
     * Passed as the notify argument so observers can tell an address change from a filter change.
     */
    public static final String TYPE_ADDRESS_CHANGED = "address";
    private static SelectedTypeInfo instance;
    private int addressIndex = 0;
    private boolean copySuccess = false;

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call
     * returns the same object.
     */
    public static synchronized SelectedTypeInfo getInstance(){
        if (instance == null)
            instance = new SelectedTypeInfo();
        return instance;
    }

    public  String getSubject() {
        return subject;
    }
    /**
     * Unlike getSubject(), fills in the all-subject default when the field is empty, without
     * notifying observers.
     */
    public String getSubject(Context context){
        if (Utils.isNull(subject))
            resetDefaultSubject(context);
        return subject;
    }

    /**
     * Empty or equal values return early, so observers are told only about real changes.
     */
    public void setSubject(String subject) {
        if (Utils.isNull(subject))
            return;
        if (Utils.isNull(subject) || subject.equals(this.subject))
            return;
        this.subject = subject;
        LogHelper.LOGE(getClass().getName(), "subject=" + subject);
        setChanged();
        notifyObservers();
    }

    public  String getPublisher() {
        return publisher;
    }

    /**
     * Falls back to the all-publisher default when Utils.isNullValue flags the field; no
     * notification is sent.
     */
    public String getPublisher(Context context) {
        if (Utils.isNullValue(publisher)) {
            resetDefaultPublisher(context);
        }
        return publisher;
    }

    public void setPublisher(String publisher) {
        if (Utils.isNull(publisher)) return;
        if (Utils.isNull(publisher) || publisher.equals(getPublisher())) return;
        this.publisher = publisher;
        LogHelper.LOGD(getClass().getName(), "setPublisher");
        setChanged();
        notifyObservers();
    }

    /**
     * True as soon as any one field is null, not only when all are; getGradeBean never returns
     * null, so only subject, publisher and address can make this true.
     */
    public boolean everyoneIsNull(){
        return subject == null||getGradeBean() == null||getPublisher() == null||getAddress() == null;
    }

    @Override
    public String toString() {
        return "subject="+subject+",publisher"+getPublisher()+",address"+getAddress();
    }

    /**
     * Only the no-argument form is guarded; notifyObservers(Object), used for address changes,
     * goes straight to Observable. When the guard returns early, the changed flag set by the
     * caller stays set, so the next notify call still delivers.
     */
    @Override
    public void notifyObservers() {
        if (everyoneIsNull())
            return;
        super.notifyObservers();
    }

    public String getAddress() {
        return address;
    }

    /**
     * The local address is stored before the address check, so it is updated even when the method
     * returns false because the address is unchanged. The index changes only with the address.
     * Example: setAddress(1, sameAddress, newPath) stores newPath, keeps the old index and returns
     * false.
     */
    public boolean setAddress(int index,String address,String localAddress){
        if (Utils.isNull(address))
            return false;
        setLocalAddress(localAddress);
        if (Utils.isNull(address)||address.equals(getAddress()))
            return false;
        LogHelper.LOGD(getClass().getName(), "setAddress "+address);
        this.address = address;
        setAddressIndex(index);
        setChanged();
        notifyObservers(TYPE_ADDRESS_CHANGED);
        return true;
    }

    /**
     * The first entry of the resource array is the default; restoreSelf and changedByExtraIntent
     * use it.
     */
    private String getDefaultAddress(Context context){
        return context.getResources().getStringArray(R.array.videoListType)[0];
    }
    private String getDefaultLocalAddress(Context context){
        return context.getResources().getStringArray(R.array.videoLocalPath)[0];
    }

    public void resetType(Context context) {
        // The | operator does not short-circuit, so publisher, grade and subject are all reset.
        if (resetDefaultPublisher(context)|resetDefaultGrade(context)|resetDefaultSubject(context)) {
            LogHelper.LOGD(getClass().getName(), "reset Type ");
            setChanged();
            notifyObservers();
        }
    }

    private boolean resetDefaultSubject(Context context) {
        boolean ret = false;
        String all = getDefaultSubject(context);
        // Like the publisher and grade resets, this writes the field directly and reports whether
        // it changed, leaving notification to the caller, such as resetType.
        if (!all.equals(subject)) {
            subject = all;
            ret = true;
        }
        return ret;
    }

    private String getDefaultSubject(Context context) {
        return context.getResources().getString(R.string.all_subject);
    }

    private boolean resetDefaultGrade(Context context) {
        boolean ret = false;
        String all = context.getResources().getString(R.string.all_grade);
        // getGradeBean() creates the bean if needed, so the null test never passes. The bean is
        // reset in place, so any observer holding it sees id 0 and the all-grade name without
        // getting a new object.
        if (getGradeBean() == null||getGradeBean().getGradeId() != 0||!all.equals(getGradeBean().getGradeName())) {
            getGradeBean().setGradeId(0);
            getGradeBean().setGradeName(all);
            ret = true;
        }
        return ret;
    }

    private String getDefaultGradeName(Context context) {
        return context.getResources().getString(R.string.all_grade);
    }

    private boolean resetDefaultPublisher(Context context) {
        boolean ret = false;
        String all = context.getResources().getString(R.string.all_publisher);
        if (!all.equals(getPublisher())){
            publisher = all;
            ret = true;
        }
        return ret;
    }

    private String getDefaultPublisher(Context context) {
        return context.getResources().getString(R.string.all_publisher);

    }

    /**
     * Static check: an empty value counts as local, so isLocal(null) is true.
     */
    public static boolean isLocal(String local){
        return Utils.isNull(local)||local.equals(SelectedTypeInfo.LOCAL);
    }
    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        // Null and unchanged values are ignored.
        if (Utils.isNull(localAddress)||localAddress.equals(getLocalAddress())) return;
        this.localAddress = localAddress;
    }

    /**
     * Builds query arguments from the singleton: the address, then the grade id as text, e.g.
     * {address, "0"} for all grades. The context is not read here.
     */
    public  String[] getSubjectProjection(Context context) {
        return new String[]{
                getInstance().getAddress(),
                String.valueOf(getInstance().getGradeBean().getGradeId()),
        };
    }

    /**
     * Same as getSubjectProjection plus the subject, which getSubject(context) fills with the
     * default if it is empty.
     */
    public  String[] getPublisherProjection(Context context) {
        return new String[]{
                getInstance().getAddress(),
                String.valueOf(getInstance().getGradeBean().getGradeId()),
                getInstance().getSubject(context)
        };
    }

    /**
     * Forces a notification even if nothing changed; it is still subject to the null guard in
     * notifyObservers.
     */
    public void notifyFirstGetData() {
        setChanged();
        notifyObservers();
    }

    /**
     * Forces an address-change notification; this form skips the null guard.
     */
    public void notifyOnResume() {
        setChanged();
        notifyObservers(TYPE_ADDRESS_CHANGED);
    }
    public GradeBean getGradeBean(){
        if(gradeBean == null)
            gradeBean = new GradeBean();
        return gradeBean;
    }
    /**
     * On first creation, the new bean is also set to the default grade; getGradeBean() without a
     * context only creates an empty bean.
     */
    public GradeBean getGradeBean(Context context){
        if(gradeBean == null) {
            gradeBean = new GradeBean();
            resetDefaultGrade(context);
        }
        return gradeBean;
    }

    /**
     * Change is detected with GradeBean.equals, and the passed bean replaces the held one rather
     * than being copied.
     */
    public void setGradeBean(GradeBean gradeBean){
        if (Utils.isNull(gradeBean))
            return;
        if (Utils.isNull(gradeBean) || gradeBean.equals(getGradeBean()))
            return;
        this.gradeBean = gradeBean;
        LogHelper.LOGE(getClass().getName(), "setGradeBean=" + gradeBean.getGradeName());
        setChanged();
        notifyObservers();
    }

    public int getAddressIndex() {
        return addressIndex;
    }

    public void setAddressIndex(int addressIndex) {
        this.addressIndex = addressIndex;
    }

    /**
     * Keys in the named preferences file; renaming one loses the value saved under the old key.
     */
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_LOCAL_ADDRESS = "localAddress";
    private static final String KEY_SUBJECT = "subject";
    private static final String KEY_PUBLISHER = "publisher";
    private static final String KEY_GRADE_ID = "gradeId";
    private static final String KEY_GRADE_NAME = "gradeName";
    private static final String KEY_INDEX = "index";

    /**
     * commit writes synchronously on the calling thread, and its result is ignored. copySuccess is
     * not saved.
     */
    public void saveSelf(Context context,String preferenceName){
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ADDRESS,getAddress());
        editor.putString(KEY_SUBJECT,subject);
        editor.putString(KEY_PUBLISHER,getPublisher());
        editor.putInt(KEY_GRADE_ID, getGradeBean().getGradeId());
        editor.putString(KEY_GRADE_NAME, getGradeBean().getGradeName());
        editor.putString(KEY_LOCAL_ADDRESS, getLocalAddress());
        editor.putInt(KEY_INDEX,getAddressIndex());
        editor.commit();
    }

    /**
     * Missing keys fall back to resource defaults, e.g. a first run gets the first videoListType
     * entry and grade id 0. Fields are set directly, so no observer is notified; call a notify
     * method afterwards if observers need the restored state.
     */
    public void restoreSelf(Context context,String preferenceName){
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        getInstance().address = sp.getString(KEY_ADDRESS,getDefaultAddress(context));
        getInstance().subject = sp.getString(KEY_SUBJECT,getDefaultSubject(context));
        getInstance().publisher = sp.getString(KEY_PUBLISHER,getDefaultPublisher(context));
        getGradeBean().setGradeId(sp.getInt(KEY_GRADE_ID,0))
                .setGradeName(sp.getString(KEY_GRADE_NAME, getDefaultGradeName(context)));
        getInstance().localAddress = sp.getString(KEY_LOCAL_ADDRESS,getDefaultLocalAddress(context));
        getInstance().addressIndex = sp.getInt(KEY_INDEX,0);
    }

    public void changedByExtraIntent(Context context,String subject,int gradeId,String publisher){
        if (Utils.isNullValue(subject)){
            getInstance().subject = getDefaultSubject(context);
        }else {
            getInstance().subject = subject;
        }
        if (Utils.isNullValue(publisher)) {
            getInstance().publisher = getDefaultPublisher(context);
        } else {
            getInstance().publisher = publisher;
        }
        // The grade name is looked up by id in Appen's grade map before the id is stored.
        getGradeBean().setGradeName(Appen.getGreadMap().get(gradeId)).setGradeId(gradeId);

        // If that lookup gives an empty name, the grade falls back to id 0 and the all-grade name.
        if (Utils.isNullValue(getGradeBean().getGradeName())) {
            resetDefaultGrade(context);
        }
        // Address, local path and index always return to their defaults here; like restoreSelf,
        // this sends no notification.
        getInstance().address = getDefaultAddress(context);
        getInstance().localAddress = getDefaultLocalAddress(context);
        getInstance().addressIndex = 0;
    }

    public boolean isCopySuccess() {
        return copySuccess;
    }

    /**
     * Plain flag: it is neither persisted nor notified.
     */
    public void setCopySuccess(boolean copySuccess) {
        this.copySuccess = copySuccess;
    }
}
