/*
 * Gives the fragments in this package a shared base. On attach it casts the host activity to
 * OnFragmentInteractionListener and keeps it in mListener until detach, so subclasses can report
 * events to the host. It wraps the host's support fragment manager to add, stack, replace and
 * remove fragments, with a fade transition and commitAllowingStateLoss, and does nothing when no
 * activity is attached. The nested SimpleSdcardCheckFragment turns media mount, unmount and eject
 * broadcasts into SdcardCheckImpl callbacks for subclasses to override. Its receiver stays
 * registered from addSdcardCheck until removeSdcardCheck unregisters it on the same context.
 */
package com.dralatro.famousteachervideo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.dralatro.famousteachervideo.api.LogHelper;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so subclasses can only use it while attached.
     */
    protected OnFragmentInteractionListener mListener;
    public static final String TAG_SEARCH = "search";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrowing with the activity's name makes a host without the interface fail when the
            // fragment attaches, not later at the first callback.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    protected void showToast(String log) {
        // A detached fragment has no context for the toast, so the message is dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), log, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the old activity after detach.
        mListener = null;
    }

    /**
     * 展开下一层的碎片
     *
     * @param fragmentNew 碎片内容
     * @param containerViewId     容器id
     * @param myTag       标记
     */
    public void addFragment(Fragment fragmentNew, int containerViewId, String myTag) {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // The fragment is added without a back-stack entry, so Back will not undo this add.
            transaction.add(containerViewId, fragmentNew);
            // commitAllowingStateLoss lets the commit go through after the activity has saved its
            // state, but then the change is lost if that saved state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void addFragmentStack(Fragment fragmentNew, int containerViewId, String myTag) {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // This only logs; the transaction goes ahead either way.
            if (transaction.isAddToBackStackAllowed()){
                LogHelper.LOGD("addFragmentStack","isAddToBackStackAllowed");
            }

            // Unlike addFragment, this tags the fragment with myTag so removeFragment can find it,
            // and pushes a back-stack entry so Back or sendToBack pops it.
            transaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(containerViewId, fragmentNew, myTag).addToBackStack(null)
                    .commitAllowingStateLoss();

        }
    }

    protected void sendToBack() {
        if (getActivity() != null) {
            // Goes through the activity's own back handling, which pops the entry made by
            // addFragmentStack when one is on the stack.
            getActivity().onBackPressed();
        }
    }


    /**
     * 便于进行管理fragment
     *
     * @param myTag .
     */
    public void removeFragment(String myTag) {
        if (getActivity() != null) {
            // The lookup only finds fragments that were added with this tag, as addFragmentStack
            // does; an unknown tag matches nothing and nothing is removed.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(myTag);
            if (fragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 展开下一层的碎片
     *
     * @param fragmentNew 碎片内容
     * @param containerViewId     容器id
     * @param myTag       标记
     */
    public void replaceFragment(Fragment fragmentNew, int containerViewId, String myTag) {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // replace takes out every fragment in containerViewId before adding the new one, and
            // with no back-stack entry Back cannot restore them.
            transaction.replace(containerViewId, fragmentNew);
            transaction.commitAllowingStateLoss();
        }
    }

    public static class SimpleSdcardCheckFragment  extends  BaseFragment implements SdcardCheckImpl{

        private BroadcastReceiver sdcardListener = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter requires the file scheme, so matching broadcasts carry a data URI
                // whose path is the affected mount point.
                String path = intent.getData().getPath();

                if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    SimpleSdcardCheckFragment.this.onSdcardUnMounted(path);

                } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    SimpleSdcardCheckFragment.this.onSdcardMounted(path);

                } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    SimpleSdcardCheckFragment.this.onSdcardEject(path);
                }
            }
        };

        protected void addSdcardCheck(Context context){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);// 卸载sdcard
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);// 弹出sdcard
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);// 挂载sdcard
            // Media broadcasts carry a file: URI, so without a data scheme the filter would not
            // match them.
            intentFilter.addDataScheme("file");
            context.registerReceiver(sdcardListener, intentFilter);
        }
        protected void removeSdcardCheck(Context context){
            context.unregisterReceiver(sdcardListener);
        }
        @Override
        public void onSdcardEject(String path) {

        }
        @Override
        public void onSdcardMounted(String path) {

        }
        @Override
        public void onSdcardUnMounted(String path) {

        }
    }

    /**
     * This interface must be implemented by activities that
     * contain this fragment to allow an interaction in this
     * fragment to be communicated to the activity and potentially other
     * fragments contained in that activity.
     *
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Bundle bundle);
    }

    /**
     * Each callback receives the mount-point path taken from the broadcast URI.
     */
    public interface SdcardCheckImpl{
        void onSdcardEject(String path);

        void onSdcardMounted(String path);

        void onSdcardUnMounted(String path);
    }
}
