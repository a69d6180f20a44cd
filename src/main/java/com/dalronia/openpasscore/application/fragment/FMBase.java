/*
 * Base fragment for the app's screens, plus static helpers that run fragment transactions against
 * the activity held by Global. The addFragment overloads feed FragmentProcess, which gets or
 * creates the fragment through getFragmentView, applies arguments, animation and the chosen
 * operation, then adds a back-stack entry and commits. Back-key handling flows from the static
 * onBackPressed to the topmost visible FMBase and then to the listener set on that instance. The
 * lifecycle callbacks are overridden only to log a FLOW trace with the runtime subclass name.
 */
package com.dalronia.openpasscore.application.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.List;

public class FMBase extends Fragment {

    // region Class - TRANSACTION_TYPE
    public enum TRANSACTION_TYPE {ADD, REPLACE, ATTACH, DETACH, REMOVE, HIDE, SHOW}
    // endregion TRANSACTION_TYPE

    // region Interface - OnBackKeyListener
    public interface OnBackKeyListener {
        public boolean onBackKeyPressed();
    }
    // endregion OnBackKeyListener

    // region Variable tag
    // --------------------------------------------------------------------------------
    public static final String TAG_INTRO = "INTRO";
    public static final String TAG_WEB_VIEW = "WEB_VIEW";

    /**
     * Per-instance listener, so each FMBase handles the back key with its own listener.
     */
    private OnBackKeyListener mOnBackKeyListener = null;
    /**
     * Direction flag read by animate: true selects the slide_in_left and slide_out_right
     * resources, false selects slide_in_right and slide_out_left.
     */
    public boolean isBack = false;

    // endregion Variable

    // region addFragment, FragmentProcess
    // --------------------------------------------------------------------------------
    public static FragmentTransaction addFragment(int containerid, String tag, Bundle b, boolean create) {
        return FragmentProcess(containerid, tag, TRANSACTION_TYPE.ADD, b, create, true, null, false, null, false);
    }

    /**
     * Same as the four-argument form, but the caller can skip the back stack or name the entry
     * something other than the tag.
     */
    public static FragmentTransaction addFragment(int containerid, String tag, Bundle b, boolean create, boolean isAddToBackStack, String backstackName) {
        return FragmentProcess(containerid, tag, TRANSACTION_TYPE.ADD, b, create, isAddToBackStack, backstackName, false, null, false);
    }

    /**
     * Returns the built transaction, or null when the fragment cannot be resolved or a non-state
     * exception occurs. On IllegalStateException it calls itself once with allowLoss and againProc
     * both true, so the retry commits with commitAllowingStateLoss, and a second failure returns
     * null instead of recursing again.
     */
    private static FragmentTransaction FragmentProcess(int containerid, String tag, TRANSACTION_TYPE type, Bundle b, boolean create, boolean isAddToBackStack, String backstackName, boolean allowLoss, int[] animation, boolean againProc) {
        FragmentTransaction result = null;
        try {
            // If Global holds no activity, the next line throws NullPointerException, and the
            // generic catch turns that into a null return.
            AppCompatActivity activity = Global.getInstance().getActivity();
            FragmentManager manager = activity.getSupportFragmentManager();
            result = manager.beginTransaction();

            // With create false this finds an existing fragment by tag; with create true it builds
            // a fresh instance, so the arguments from b go to a new object.
            Fragment fragment = getFragmentView(activity, tag, create);
            if (fragment == null) {
                return null;
            }

            // 전달 인자 설정
            if (b != null) {
                fragment.setArguments(b);
            }

            // 전환 애니메이션 (enter, exit)
            if (animation != null && animation.length == 2) {
                result.setCustomAnimations(animation[0], animation[1]);
            }

            switch (type) {
                case ATTACH:
                    result.attach(fragment);
                    break;
                case REPLACE:
                    result.replace(containerid, fragment, tag);
                    break;
                case ADD:
                    result.add(containerid, fragment, tag);
                    break;
                case DETACH:
                    result.detach(fragment);
                    break;
                case REMOVE:
                    result.remove(fragment);
                    break;
                case HIDE:
                    result.hide(fragment);
                    break;
                case SHOW:
                    result.show(fragment);
                    break;
            }

            // The entry is named backstackName when StringUtil.isNotNull accepts it, and otherwise
            // falls back to the tag.
            if (isAddToBackStack) {
                if (StringUtil.isNotNull(backstackName)) {
                    result.addToBackStack(backstackName);
                } else {
                    result.addToBackStack(tag);
                }
            }

            // A commit happens only when the fragment is not yet added; for an already added
            // fragment, the transaction is returned without a commit.
            if (!fragment.isAdded()) {
                if (allowLoss) {
                    result.commitAllowingStateLoss();
                } else {
                    result.commit();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (againProc) {
                return null;
            } else {
                // 상태 손실을 허용하여 한 번 더 시도
                result = FragmentProcess(containerid, tag, type, b, create, isAddToBackStack, backstackName, true, animation, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Nullable
    public static Fragment getFragmentView(AppCompatActivity activity, String tag, boolean create) {
        Fragment fragment = null;
        if (activity == null) {
            return null;
        }
        FragmentManager manger = activity.getSupportFragmentManager();
        if (create == false) {
            fragment = manger.findFragmentByTag(tag);
        } else {
            switch (tag) {
                case TAG_INTRO:
                    fragment = new FMIntro();
                    break;

                case TAG_WEB_VIEW:
                    fragment = new FMWebView();
					break;
            }
        }
        return fragment;
    }

    /**
     * Pops back to and including the entry named backstackName when the stack holds one;
     * exceptions, including a null name with a non-empty stack, are only printed.
     */
    public static void removeBackStack(String backstackName) {
        try {
            FragmentManager manager = Global.getInstance().getActivityMain().getSupportFragmentManager();
            int stackCount = manager.getBackStackEntryCount();
            for (int i = 0; i < stackCount; i++) {
                FragmentManager.BackStackEntry temp = manager.getBackStackEntryAt(i);
                if (backstackName.equals(temp.getName())) {
                    manager.popBackStack(backstackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues repeated popBackStack calls based on the entry count read before the loop; these pops
     * are asynchronous, so that count does not change while the loop runs.
     */
    public static void removeBackStackAll() {
        try {
            FragmentManager manager = Global.getInstance().getActivityMain().getSupportFragmentManager();
            int stackCount = manager.getBackStackEntryCount();
            for (int i = 0; i <= stackCount; i++) {
                manager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 특정 태그가 달려진 프래그먼트 모두 제거
     */
    public static boolean removeViewByTag(String tag) {
        boolean result = false;
        String[] tags = new String[]{tag};
        try {
            FragmentManager fragment = Global.getInstance().getActivityMain().getSupportFragmentManager();
            FragmentTransaction transaction = fragment.beginTransaction();
            for (int i = 0; i < tags.length; i++) {
                Fragment f = fragment.findFragmentByTag(tags[i]);
                if (f != null) {
                    transaction.remove(f);
                    result = true;
                }
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 백스택 최상단 프래그먼트에 백키 이벤트 전달
     */
    public static boolean onBackPressed() {
        try {
            FragmentManager manager = Global.getInstance().getActivityMain().getSupportFragmentManager();
            List<Fragment> list = manager.getFragments();
            // Delivers the event to the most recently added visible FMBase fragment; returns
            // false when there is none.
            for (int i = list.size() - 1; i >= 0; i--) {
                Fragment f = list.get(i);
                if (f instanceof FMBase && f.isVisible()) {
                    return ((FMBase) f).onBackKeyPressed();
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    // endregion addFragment, FragmentProcess

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logging uses the runtime subclass name, so every screen that extends FMBase shows up in
        // the FLOW trace without its own logging; the other lifecycle overrides follow the same
        // pattern.
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onStop");
        super.onStop();
    }

    @Override
    public void onDetach() {
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.d("FLOW", this.getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle stateBundle) {
        // Adds a fixed key-value pair to every saved-state bundle before the superclass writes its
        // own state.
        stateBundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(stateBundle);
    }

    /**
     * Picks one of four slide resources from isBack and isReverse, for example isBack false with
     * isReverse false gives slide_in_right, and isBack true with isReverse true gives
     * slide_out_right. It loads the resource with the application context and starts it on the
     * WebView at once.
     */
    public void animate(WebView webview, boolean isReverse) {
        int resId;
        if (isBack) {
            if (isReverse) {
                resId = R.anim.slide_out_right;
            } else {
                resId = R.anim.slide_in_left;
            }
        } else {
            if (isReverse) {
                resId = R.anim.slide_out_left;
            } else {
                resId = R.anim.slide_in_right;
            }
        }

        Context context = Global.getInstance().getApplicationContext();
        Animation animation = AnimationUtils.loadAnimation(context, resId);
        webview.startAnimation(animation);
    }

    /**
     * Empty hook reached through onUpdate(String); an override runs only when that method finds
     * its fragment visible.
     */
    public void onUpdate() {

    }

    /**
     * Acts on the fragment found by tag in the main activity, not on this instance, and forwards
     * to its onUpdate only when it exists and is visible; the fragment under the tag must be an
     * FMBase for the cast to succeed.
     */
    public void onUpdate(String tag) {
        FMBase base = (FMBase) Global.getInstance().getActivityMain().getSupportFragmentManager().findFragmentByTag(tag);
        if (base != null && base.isVisible()) {
            base.onUpdate();
        }
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        mOnBackKeyListener = listener;
    }

    /**
     * Returns false when no listener is set, which the static onBackPressed passes back as its own
     * result.
     */
    public boolean onBackKeyPressed() {
        if (mOnBackKeyListener != null) {
            return mOnBackKeyListener.onBackKeyPressed();
        }

        return false;
    }


}
