/*
 * Base for file-browser screens that show a directory listing with a full-screen image viewer
 * layered over it. Creating the view asks the hosting activity for storage permission when one is
 * attached, inflates the shared layout, binds its views and wires the viewer's toolbar buttons.
 * Subclasses supply navigation, file loading and the next, previous and save actions. Toolbar
 * clicks act only while the viewer container is visible, and Back either closes the viewer or
 * reloads the root path.
 */
package com.taltazo.manager.views.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.manager.MainActivity;
import com.taltazo.manager.R;
import com.taltazo.manager.util.PinchImageView;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.io.File;

public abstract class BaseBrowserFragment extends BaseFragment{
    @BindView(R.id.topbar)
    public QMUITopBar mTopBar;

    @BindView(R.id.listview)
    public ListView listView;

    @BindView(R.id.imageView)
    public PinchImageView pinchImageView;

    @BindView(R.id.imageViewContainer)
    public FrameLayout container;

    @BindView(R.id.closeImg)
    ImageView closeImg;

    @BindView(R.id.nextImg)
    ImageView nextImg;

    @BindView(R.id.preImg)
    ImageView preImg;

    @BindView(R.id.rotateImg)
    ImageView rotateImg;

    @BindView(R.id.saveImg)
    ImageView saveImg;

    //根目录
    protected String rootPath="/";
    //当前目录
    protected String currentPath="/";

    //下载目录
    protected String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "Download" +File.separator;

    @Override
    protected View onCreateView3() {
        // getActivity() is null while the fragment is detached, and the cast assumes the host is a
        // MainActivity.
        MainActivity mainActivity =(MainActivity)getActivity();
        if(mainActivity!=null){
            mainActivity.requestStoragePermission();
        }

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_listview, null);
        // Binding has to happen before initListeners, because the listeners are set on the bound
        // buttons.
        ButterKnife.bind(this,root);
        initListeners();
        return root;
    }

    private void initListeners() {
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored unless the viewer container is visible. The same guard
                // applies to each button below.
                if(container.getVisibility()==View.VISIBLE){
                    hideImage();
                }
            }
        });
        closeImg.setColorFilter(Color.WHITE);
        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(container.getVisibility()==View.VISIBLE){
                    onNext();
                }
            }
        });
        nextImg.setColorFilter(Color.WHITE);
        preImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(container.getVisibility()==View.VISIBLE){
                    onPrevious();
                }
            }
        });
        preImg.setColorFilter(Color.WHITE);
        rotateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(container.getVisibility()==View.VISIBLE){
                    rotateImage();
                }
            }
        });
        rotateImg.setColorFilter(Color.WHITE);
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(container.getVisibility()==View.VISIBLE){
                    onSave();
                }
            }
        });
        saveImg.setColorFilter(Color.WHITE);
    }

    /**
     * With the viewer open, Back only closes it. Otherwise it shows loading and navigates to
     * rootPath, not to the parent of currentPath.
     */
    public void onBackPressed() {
        if(container.getVisibility()==View.VISIBLE){
            hideImage();
        }else {
            showLoading();
            navigateTo(rootPath);
        }
    }

    protected abstract void navigateTo(String path);

    public abstract void loadFiles();

    public void hideImage(){
        // Fades the viewer out over 500 ms and then releases the image view's drawing cache.
        QMUIViewHelper.fadeOut(container,500,null,true);
        pinchImageView.destroyDrawingCache();
    }

    public void showImage(Bitmap bitmap){
        // A null bitmap is ignored and leaves the viewer unchanged. The fade-in starts only after
        // the new bitmap is set.
        if(bitmap!=null) {
            pinchImageView.destroyDrawingCache();
            pinchImageView.setImageBitmap(bitmap);
            pinchImageView.reset();
            QMUIViewHelper.fadeIn(container,500,null,true);
        }
    }

    public void rotateImage(){
        // Each call adds 90 degrees to the current rotation, so four clicks give 90, 180, 270 and
        // 360. The value keeps growing rather than wrapping back to 0.
        pinchImageView.setRotation(pinchImageView.getRotation()+90);
    }

    public abstract void onNext();

    public abstract void onPrevious();

    public abstract void onSave();
}
