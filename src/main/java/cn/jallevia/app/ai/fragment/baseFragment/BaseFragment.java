/*
 * Base for fragments that build their view from a layout id. onCreateView inflates the view, binds
 * ButterKnife fields to it, then runs the subclass hooks initView, initData and initListener in
 * that order.
 */
package cn.jallevia.app.ai.fragment.baseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment{
    Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = makeView();
        // Binding comes before the hooks, so bound views are already set when initView runs.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData();
        initListener();
        return view;
    }
    /**
     * Subclasses can override this to supply their view another way.
     */
    protected View makeView() {
        return LayoutInflater.from(getActivity()).inflate(setContentView(),null);
    }
    protected abstract int setContentView();

    protected abstract void initView();

    protected abstract void initData() ;

    protected abstract void initListener();

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
