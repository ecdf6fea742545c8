/*
 * Tracks when the fragment is first shown and each later show or hide, using the user-visible
 * hint, and forwards those moments to onFirstVisible and onVisibilityChanged. onViewCreated covers
 * a hint set before the view existed, and setUserVisibleHint covers later changes once a view has
 * been recorded. onDestroy resets this state. A receiver registered in onCreate and unregistered
 * in onDestroy routes the remote config broadcast to onRemoteConfigChanged. Subclasses supply
 * their view through createContentView, since onCreateView is final.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalmelia.lib.logger.SLogger;

/**
 * 懒加载的基类
 */
public abstract class LazyLoadFragment extends Fragment {

  private boolean keepViewState;//缓存 View

  /**
   * Set true by resetVisibilityState and cleared after onFirstVisible, so that callback runs once
   * per create-destroy cycle in lazy mode.
   */
  private boolean firstVisit;//是否第一次显示

  /**
   * Set when a show was reported, so a hide is reported only after a matching show.
   */
  private boolean visibleNotified;//显示状态是否已被通知

  private View cachedView;//创建的 ContentView

  private FragmentConfigReceiver configReceiver;

  private void resetVisibilityState() {
    firstVisit = true;
    visibleNotified = false;
    cachedView = null;
  }

  public boolean onBackKey(KeyEvent event) {
    return false;
  }

  /**
   * 创建 ContentView, 不要自己给 {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)} 重写了!
   */
  public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read once here, so a later change in isCacheViewEnabled has no effect on this instance.
    keepViewState = isCacheViewEnabled();
    if (isLazyLoadEnabled()) {
      resetVisibilityState();
    }
    //注册远程配置更新广播
    configReceiver = new FragmentConfigReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.dalmelia.action.remote.config.updated");
    // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the registration must be
    // undone in onDestroy.
    getContext().registerReceiver(configReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return createContentView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (isLazyLoadEnabled()) resetVisibilityState();
    if (configReceiver != null) {
      getContext().unregisterReceiver(configReceiver);
      configReceiver = null;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    //不使用懒加载, 走父类逻辑
    if (!isLazyLoadEnabled()) {
      super.onViewCreated(view, savedInstanceState);
      return;
    }
    // Only the first view after creation or reset is recorded; later views leave cachedView
    // unchanged until onDestroy.
    if (cachedView == null) {
      cachedView = view;
      if (getUserVisibleHint()) {
        if (firstVisit) {
          onFirstVisible();
          firstVisit = false;
        }
        onVisibilityChanged(true);
        visibleNotified = true;
      }
    }
    // With caching on, super receives the first recorded view rather than the newly created one.
    super.onViewCreated(keepViewState ? cachedView : view, savedInstanceState);
  }

  /**
   * Fragment 是否被销毁或者准备被销毁
   */
  public boolean isFragmentGone() {
    // The null check before getActivity().isDestroyed() relies on short-circuit evaluation to
    // avoid a null dereference.
    return isDetached() || getActivity() == null || isRemoving() || getActivity().isDestroyed();
  }

  /**
   * 是否使用懒加载, 默认会使用
   * 覆写该方法使用独立设置
   */
  public boolean isLazyLoadEnabled() {
    return true;
  }

  /**
   * 是否缓存创建的 ContentView, 默认不缓存
   */
  public boolean isCacheViewEnabled() {
    return false;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Before a view is recorded, the hint is only stored by super and is read later in
    // onViewCreated.
    if (cachedView != null && isLazyLoadEnabled()) {
      if (firstVisit && isVisibleToUser) {
        onFirstVisible();
        firstVisit = false;
      }
      // A show is reported on every visible hint, even if already shown, while a hide is reported
      // only when visibleNotified was set.
      if (isVisibleToUser) {
        onVisibilityChanged(true);
        visibleNotified = true;
      } else if (visibleNotified) {
        visibleNotified = false;
        onVisibilityChanged(false);
      }
    }
  }

  /**
   * 用于首次初始化
   */
  protected void onFirstVisible() {
    SLogger.d("Fragment first visible, fragment:" + getClass().getName());
  }

  /**
   * 当 Fragment 可见状态变化时被调用
   */
  protected void onVisibilityChanged(boolean visibility) {
    SLogger.d("Fragment status changed, isVisible:" + visibility + ", fragment:" + getClass().getName());
  }

  protected void onRemoteConfigChanged() {
    //覆写该方法
  }

  private class FragmentConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // 远程配置更新
      LazyLoadFragment.this.onRemoteConfigChanged();
      SLogger.d("Receive remote config changed broadcast, action:" + intent.getAction());
    }
  }
}
