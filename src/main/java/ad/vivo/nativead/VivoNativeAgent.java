/*
 * Loads native ads through the vivo ad SDK, turns the first response into a NativeAdHolder, and
 * later wraps the host's rendered view in a VivoNativeAdContainer so the SDK can track shows and
 * clicks. loadAdDelayed may postpone the very first load until 3000 ms after the SDK init time.
 * loadNativeAd then fills the holder and reports it through AdParam, and the holder's render
 * callback calls registerNativeView. Per-ad state lives in SparseArrays keyed by AdParam.getId(),
 * while one shared video view, activity and isQQVideo flag serve whichever video ad was registered
 * last. A lifecycle callback resumes that video when the remembered activity resumes and forgets
 * the activity once it is destroyed.
 */
package ad.vivo.nativead;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.host.base.sdk.core.AppSdk;
import com.brilavan.ad.common.AdManager;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeContainer;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.view.ViewRecycler;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.ThreadUtil;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.ArrayList;
import java.util.List;

public class VivoNativeAgent {
    /**
     * Holders of successfully loaded ads, keyed by AdParam id; emptied by removeAd or by the close
     * listener set in loadNativeAd.
     */
    private SparseArray<NativeAdHolder> nativeAds=new SparseArray<>();
    /**
     * Wrapper containers created in registerNativeView, keyed by AdParam id; removeAd hands them
     * to ViewRecycler.
     */
    private SparseArray<View> containers=new SparseArray<>();
    /**
     * Activity current at the latest registration, compared by identity in the lifecycle callbacks
     * below.
     */
    private Activity activity;
    /**
     * Only params of video ads registered with a media view are stored here.
     */
    private SparseArray<AdParam> adParams=new SparseArray<>();
    /**
     * Single slot: registering a second video ad replaces the first, so pause, resume, release and
     * close act only on the latest one.
     */
    private NativeVideoView videoView;
    /**
     * Cleared by the first loadAdDelayed call whether or not a delay is applied, so at most one
     * load per instance is ever deferred.
     */
    private boolean firstLoad=true;//只有第一次加载可能延迟

    /**
     * Set by the layout listener in registerNativeView; when true, resumeVideo starts the video
     * without pausing it first.
     */
    public boolean isQQVideo=false;

    public VivoNativeAgent() {
        // Needs AppSdk to already hold the Application when the agent is constructed, since the
        // callback is registered right here.
        AppSdk.getInstance().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Identity comparison, so only the activity captured in registerNativeView
                // restarts the shared video.
                if (VivoNativeAgent.this.activity != null && VivoNativeAgent.this.activity == activity) {
                    resumeVideo();
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Drops the reference so a destroyed activity no longer matches on resume;
                // videoView is left as it is.
                if (VivoNativeAgent.this.activity == activity) {
                    VivoNativeAgent.this.activity = null;
                }
            }
        });
    }

    /**
     * Called from the holder's render callback. Wraps the host-rendered container in a
     * VivoNativeAdContainer, binds it to the response with registerView, and reports the show.
     */
    private void registerNativeView(ViewGroup container, List<View> clickViews, final AdParam adParam, ViewGroup.LayoutParams containerParam, final NativeAdHolder holder) {
        NativeResponse nativeResponse= (NativeResponse) holder.getAdData();
        // A holder without response data fails the show with code -18, and nothing is wrapped or
        // stored.
        if(nativeResponse==null){
            adParam.setStatusShowFail("-18","NativeResponse is null", "", "");
            return ;
        }

        // Remembered so the lifecycle callback knows which activity's resume should restart the
        // video.
        activity = AdManager.getInstance().getCurrentActivity();
        // Built with the application context rather than the activity.
        VivoNativeAdContainer vivoNativeAdContainer=new VivoNativeAdContainer(AppSdk.getInstance().getApplication());
        containers.put(adParam.getId(), vivoNativeAdContainer);
        // Two cases: an attached container is swapped in its parent for the wrapper, which then
        // holds it; a detached container keeps its place and moves its children into the wrapper.
        ViewGroup parent= (ViewGroup) container.getParent();
        if(parent!=null){
            // Falls back to the container's own params so the wrapper takes its slot with the same
            // size and position rules.
            if(containerParam==null){
                containerParam=container.getLayoutParams();
            }
            // Removal must come before adding the container to the wrapper, because an Android
            // view can have only one parent.
            parent.removeView(container);
            parent.addView(vivoNativeAdContainer,containerParam);
            vivoNativeAdContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }else{
            // Children and their params are copied first because removing views while indexing
            // getChildAt would shift the indices.
            List<View> children=new ArrayList<>();
            List<ViewGroup.LayoutParams> childParams=new ArrayList<>();
            for(int i=0;i<container.getChildCount(); ++i){
                children.add(container.getChildAt(i));
                childParams.add(container.getChildAt(i).getLayoutParams());
            }
            for(int i=0;i<children.size();++i){
                // A failure moving one child is logged, and the remaining children are still
                // moved.
                try {
                    View child = children.get(i);
                    container.removeView(child);
                    vivoNativeAdContainer.addView(child,childParams.get(i));
                } catch (Exception e) {
                    LogUtil.e("ad-vv","VivoNativeAgent remove child error:"+e.getMessage());
                }
            }
            // The wrapper becomes the container's only child, full width and centered.
            FrameLayout.LayoutParams wrapperParam=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            wrapperParam.gravity=Gravity.CENTER;
            container.addView(vivoNativeAdContainer,wrapperParam);
        }

        // Only video ads with a media view pass it to registerView and store their param in
        // adParams; the shared videoView is overwritten by this one.
        if(holder.getRenderType()=="video") {
            final NativeVideoView video= (NativeVideoView) holder.getMediaView();
            if(video!=null) {
                videoView = video;
                //监听视频view的布局变化，判断是否为qq视频
                video.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once: the listener removes itself on the first layout pass.
                        video.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        View logoView= vivoNativeAdContainer.findViewById(R.id.img_logo);
                        // Without a child or without R.id.img_logo in the wrapper's tree,
                        // isQQVideo keeps its previous value.
                        if(vivoNativeAdContainer.getChildCount()>0&&logoView!=null) {
                            // The wrapper's first child is taken as the video's parent; a class
                            // name containing qq sets the flag true, any other name sets it false.
                            ViewGroup videoParent = (ViewGroup) vivoNativeAdContainer.getChildAt(0);
                            String className=videoParent.getClass().getName();
                            if(className.contains("qq")) {
                                isQQVideo = true;
                            }else{
                                isQQVideo=false;
                            }
                        }
                    }
                });
                adParams.put(adParam.getId(),adParam);
                //把视频view加进去
                nativeResponse.registerView(vivoNativeAdContainer,vivoNativeAdContainer,video);
            }else{
                nativeResponse.registerView(vivoNativeAdContainer, vivoNativeAdContainer);
            }
        }else {
            nativeResponse.registerView(vivoNativeAdContainer,vivoNativeAdContainer);
        }

        // Reported right after binding, whichever branch ran.
        adParam.onADShow();
    }

    /**
     * Unlike closeAd, does not pause first, and leaves isQQVideo unchanged when there is no video.
     */
    public void releaseVideo(){
        if(videoView!=null){
            videoView.release();
            // Cleared, as in closeAd, so a later resume does not start the released player.
            videoView=null;
            isQQVideo=false;
        }
    }

    /**
     * Removes all per-ad state for this id but leaves the shared videoView alone; pair it with
     * releaseVideo or closeAd to stop playback.
     */
    public void removeAd(AdParam adParam){
        int pid=adParam.getId();
        nativeAds.remove(pid);
        adParams.remove(pid);
        // Recycled before its map entry is removed, while the lookup by id still finds it.
        ViewRecycler.recycle(containers.get(pid));
        containers.remove(adParam.getId());
    }

    public void pauseVideo(){
        if(videoView!=null){
            LogUtil.d("ad-vv","VivoNativeAgent videoView onPause");
            videoView.pause();
        }
    }

    /**
     * Stops and drops the shared video whichever ad is closed, and resets isQQVideo even when no
     * video exists.
     */
    public void closeAd(AdParam adParam){
        if(videoView!=null){
            videoView.pause();
            videoView.release();
            videoView=null;
            LogUtil.d("ad-vv","VivoNativeAgent closeMsg");
        }
        isQQVideo=false;
    }

    /**
     * Also invoked from onActivityResumed. Unless isQQVideo is set, the player is paused before
     * start; any Throwable from the player is caught and printed so a resume cannot crash the
     * host.
     */
    public void resumeVideo(){
        if(videoView!=null){
            LogUtil.d("ad-vv","VivoNativeAgent videoView onResume isQQVideo=" + isQQVideo);
            try{
                if(!isQQVideo){
                    videoView.pause();
                }
                videoView.start();
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * Defers only the first load, and only when the SDK init time is 1 to 2999 ms ago; the delay
     * tops the gap up to 3000 ms. Example: init 1200 ms ago gives an 1800 ms delay, while a gap of
     * zero, a negative gap or 3000 ms or more loads at once.
     */
    public void loadAdDelayed(final AdParam adParam){
        LogUtil.d("ad-vv","VivoNativeAgent loadAD adParam:"+adParam.getId()+" -- getType:"+adParam.getType());
        if(firstLoad){
            LogUtil.i("ad-vv","VivoNativeAgent It's the first time to loadAD, delay 5s");
            firstLoad=false;
            long nowTime=System.currentTimeMillis();
            long starttime= VivoSdkManager.getInstance().getInitTime();
            long intervalTime=nowTime-starttime;
            if(intervalTime<3000&&intervalTime>0) {
                // Posted through ThreadUtil, so this call returns before the load starts.
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("ad-vv","VivoNativeAgent 5s gone, loadVivoMsgPlaque");
                        loadNativeAd(adParam);
                    }
                },3000-intervalTime);
                return;
            }
        }
        loadNativeAd(adParam);
    }

    /**
     * Requests one native ad with the param's code and fills a NativeAdHolder from the first
     * response.
     */
    public void loadNativeAd(final AdParam adParam){
        // Params marked as splash are skipped with no callback to adParam.
        if(TextUtils.equals(adParam.getValue("isSplash"),"Splash")){
            return;
        }
        LogUtil.d("ad-vv","VivoNativeAgent loadAD adParam.getId:"+adParam.getId()+" -- adParam.getType:"+adParam.getType());
        NativeAdParams.Builder builder = new NativeAdParams.Builder(adParam.getCode());
        // Loads against AppSdk's activity, while the views created later use the application
        // context.
        VivoNativeAd vivoNativeAd = new VivoNativeAd(AppSdk.getInstance().getActivity(), builder.build(), new NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeResponse> list) {
                // Reported before the list is checked, so the load callback precedes both success
                // and failure.
                adParam.onLoadCallback();
                if(list!=null && list.size()>0) {
                    // Only the first response is used; any others are ignored.
                    final NativeResponse nativeResponse=list.get(0);
                    final NativeAdHolder holder = new NativeAdHolder(AdManager.getInstance().getApplication(),adParam);
                    String imageUrl = nativeResponse.getAdMarkUrl();
                    // The ad mark image loads asynchronously, so the holder may be reported loaded
                    // before its logo bitmap is set; a failure only logs.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ImageLoader.getInstance().loadBitmap(AdManager.getInstance().getApplication(), imageUrl,
                                new ImageLoader.ImageLoadCallback() {
                                    @Override
                                    public void onLoadFailed(String url, String errorMsg) {
                                        Log.e("ad-vv","VivoNativeAgent Ad picture is null");
                                    }

                                    @Override
                                    public void onLoadSuccess(String url, Bitmap bitmap) {
                                        holder.setAdLogo(bitmap);
                                    }
                                });
                    }
                        String iconUrl = nativeResponse.getIconUrl();
                        if(iconUrl!=null){
                            holder.setIconUrl(iconUrl);
                        }
                        holder.setAdData(nativeResponse);
                        holder.setTitle(nativeResponse.getTitle());
                        holder.setDesc(nativeResponse.getDesc());
                        // Button label follows the app status: 0 uses the install label, 1 the
                        // open label, any other value the view-details label.
                        switch (nativeResponse.getAPPStatus()){
                            //未下载
                            case 0:
                                holder.setButtonText("安装应用");
                                break;
                            //已下载
                            case 1:
                                holder.setButtonText("打开应用");
                                break;
                            default:
                                holder.setButtonText("查看详情");
                                break;
                        }

                        // Closing drops the container and holder entries but, unlike removeAd,
                        // keeps adParams and does not recycle the view; any error is swallowed.
                        adParam.setCloseListener(new AdParam.AdCloseListener() {
                            @Override
                            public void onClose() {
                                try{
                                    containers.remove(adParam.getId());
                                    nativeAds.remove(adParam.getId());
                                    closeAd(adParam);
                                }catch (Throwable t){
                                }
                            }
                        });

                        // Binding to the SDK happens only when the host renders the holder, not at
                        // load time.
                        holder.setRenderCallback(new NativeData.RenderCallback() {
                            @Override
                            public void onRender(NativeContainer nativeContainer, List<View> clickViews, FrameLayout.LayoutParams containerParams) {
                                registerNativeView((ViewGroup) nativeContainer.getView(), clickViews, adParam, containerParams, holder);
                            }
                        });

                        // Material mode decides the render type: 1 requires images, 4 is video,
                        // and anything else falls back to images, with exceptions by ad type.
                        switch (nativeResponse.getMaterialMode()){
                            case 1: {
                                // Example: two image URLs give GroupImgs and one gives SignleImg;
                                // a null or empty list fails the load with -12, and the holder is
                                // never stored.
                                if(nativeResponse.getImgUrl()!=null&&nativeResponse.getImgUrl().size()>0) {
                                    if (nativeResponse.getImgUrl().size() > 1) {
                                        holder.setRenderType("GroupImgs");
                                    }else if(nativeResponse.getImgUrl().size()==1){
                                        holder.setRenderType("SignleImg");
                                    }
                                    holder.setImageList(nativeResponse.getImgUrl());
                                }else{
                                    adParam.onLoadFailed("-12", "ad url is null");
                                    return ;
                                }
                            }
                            break;
                            //视频
                            case 4: {
                                // Images are optional for video and are copied only when the first
                                // URL is non-null.
                                if(nativeResponse.getImgUrl()!=null&&nativeResponse.getImgUrl().size()>0
                                        &&nativeResponse.getImgUrl().get(0)!=null) {
                                    holder.setImageList(nativeResponse.getImgUrl());
                                }
                                holder.setRenderType("video");
                                // Created with the application context; registerNativeView later
                                // reads it back through getMediaView.
                                final NativeVideoView vivoNativeVideoView=new NativeVideoView(AppSdk.getInstance().getApplication());
                                holder.setMediaView(vivoNativeVideoView);
                                // Forwards SDK playback events to the holder's media listener when
                                // one is set; onVideoCached only logs.
                                vivoNativeVideoView.setMediaListener(new MediaListener() {
                                    @Override
                                    public void onVideoStart() {
                                        LogUtil.d("ad-vv","VivoNativeAgent native video start");
                                        // A start reports both load and play start to the host.
                                        if(holder.getMediaListener()!=null){
                                            holder.getMediaListener().onVideoLoad();
                                            holder.getMediaListener().onVideoAdStartPlay();
                                        }
                                    }

                                    @Override
                                    public void onVideoPause() {
                                        LogUtil.d("ad-vv","VivoNativeAgent native video pause");
                                        if(holder.getMediaListener()!=null){
                                            holder.getMediaListener().onVideoAdPaused();
                                        }
                                    }

                                    @Override
                                    public void onVideoCompletion() {
                                        LogUtil.e("ad-vv","VivoNativeAgent native video complete");
                                        if(holder.getMediaListener()!=null){
                                            holder.getMediaListener().onVideoAdComplete();
                                        }
                                    }

                                    @Override
                                    public void onVideoPlay() {
                                        LogUtil.d("ad-vv","VivoNativeAgent native video play");
                                        if(holder.getMediaListener()!=null){
                                            holder.getMediaListener().onVideoAdContinuePlay();
                                        }
                                    }

                                    @Override
                                    public void onVideoCached() {
                                        LogUtil.e("ad-vv","VivoNativeAgent native video onVideoCached");
                                    }

                                    @Override
                                    public void onVideoError(VivoAdError vivoAdError) {
                                        LogUtil.e("ad-vv","VivoNativeAgent native video error,errorCode="+vivoAdError.getCode()+",errorMsg="+vivoAdError.getMsg());
                                        if(holder.getMediaListener()!=null){
                                            holder.getMediaListener().onVideoError(vivoAdError.getCode(),vivoAdError.getMsg());
                                        }
                                    }
                                });
                            }
                            break;
                            default: {
                                // yuans ads get the model render type, but any image list found
                                // next overrides it.
                                if(TextUtils.equals(adParam.getType(),"yuans")){
                                    holder.setRenderType("model");
                                }
                                if(nativeResponse.getImgUrl()!=null&&nativeResponse.getImgUrl().size()>0
                                        &&nativeResponse.getImgUrl().get(0)!=null) {
                                    if (nativeResponse.getImgUrl().size() > 1) {
                                        holder.setRenderType("GroupImgs");
                                    }else if(nativeResponse.getImgUrl().size()==1){
                                        holder.setRenderType("SignleImg");
                                    }
                                    holder.setImageList(nativeResponse.getImgUrl());
                                }else if(!TextUtils.equals(adParam.getType(),"natBanner")){
                                    LogUtil.d("ad-vv","VivoNativeAgent imgurl is null, setStatusLoadFail");
                                    adParam.setStatusLoadFail("-12", "ad url is null", "", "");
                                    return ;
                                }
                            }
                            break;
                        }
                    // Reached only by paths that did not return early; the holder is announced
                    // before it is stored in nativeAds.
                    LogUtil.d("ADLog--ad-vv","setNativeDataLoadSuccess id = "+adParam.getId());
                    adParam.setNativeDataLoadSuccess(holder);
                    nativeAds.put(adParam.getId(), holder);
                }else{
                    LogUtil.d("ad-vv","VivoNativeAgent loadAD - native ad NativeResponse is null, setStatusLoadFail");
                    // A null or empty list fails with the same -12 code as a missing image.
                    adParam.setStatusLoadFail("-12", "ad url is null", "", "");
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.i("ad-vv","VivoNativeAgent native ad load onNoAD: code="+adError.getErrorCode()+" -- msg="+adError.getErrorMsg());
                // SDK failures are reported as -20, with the SDK's code and message passed along.
                adParam.setStatusLoadFail("-20", "", ""+adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onClick(NativeResponse nativeResponse) {
                LogUtil.i("ad-vv","VivoNativeAgent native ad onClick");
                // Clicks are forwarded here, while shows are reported by registerNativeView, so
                // onAdShow only logs.
                adParam.onADClick();
            }

            @Override
            public void onAdShow(NativeResponse nativeResponse) {
                LogUtil.i("ad-vv","VivoNativeAgent native onAdShow");
            }
        });
        // Starts the request; results arrive through the listener above.
        vivoNativeAd.loadAd();
    }
}
