/*
 * Runs a GPU image pipeline over either a still image (setInputBitmap or setInputBytes fill
 * inputTexture) or live frames (setFrame feeds FrameInput and drops any inputTexture). render()
 * chains passes through two framebuffers in turn, each pass reading the previous pass's texture:
 * frame upload, rotation, then either the export path (mirror, scale) or the preview path (base
 * filter, mirror, adjust, LUT, scale, watermark). Setters only store state that the next render()
 * reads. The final texture is kept as lastOutput, which drawOutput, readPixelsToBitmap, saveToFile
 * and setWatermark's sizing use, so they see nothing until render has run.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melnetor.gles.GlFrameBuffer;
import com.melnetor.gles.GlTexture;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DebugLogger;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkRenderer;

/**
 * 实现滤镜链，包含不同滤镜，可能是混合滤镜
 */
public class FilterChain {
    protected Context context = null;
    protected GlTexture inputTexture = null;
    private BaseFilter baseFilter = null;   //filter包括混合
    /**
     * Blend strength handed to baseFilter on every preview render.
     */
    private float blendLevel = 0.7f;

    private float brightness = 0f;
    private float contrast = 0f;
    private float noiseLevel = 0f;

    /**
     * Runs the contrast, midpoint and brightness pass; created the first time render needs it.
     */
    private AdjustFilter blurFilter = null;
    /**
     * One matrix-shader filter, created lazily and shared by the rotation and mirror passes, which
     * give it a new matrix before each draw.
     */
    private BaseFilter rotateFilter = null;
    private OutputFilter outputFilter = null;
    private LutFilter lutFilter = null;
    private WatermarkFilter watermarkFilter = null;
    /**
     * Exists only after setScaleFactor; its presence, not the factor's value, turns on the scale
     * pass in both render paths.
     */
    private ScaleFilter scaleFilter = null;
    private float midpoint = 0.5f;
    /**
     * setWatermark skips its aspect correction while this is 0.75 or 0.
     */
    private float scaleFactor = 0.75f;
    private boolean exportMode = false; //导出模式

    // fbo用于中间结果的保存
    protected GlFrameBuffer[] frameBuffers = null;

    // frameInput用于输入原始帧数据
    protected FrameInput frameInput = null;
    // 旋转矩阵
    private Matrix rotationMatrix = null;
    /**
     * Set by setRotation and read by applyRotation and setCropRect, so setRotation has to come
     * first for those to see the current mirroring.
     */
    private boolean mirrored = false;
    private Matrix mirrorMatrix = null;
    /**
     * Degrees as given to setRotation; render swaps width and height when rotation % 180 is 90.
     */
    protected int rotation = 0;
    // 记录上一个输出的Texture，用于输出
    protected GlTexture lastOutput = null;
    // 输入帧的宽高
    protected int frameWidth = 0;
    protected int frameHeight = 0;
    private RectF cropRect = null;

    /**
     * Two framebuffers are enough because each pass needs only its input texture and one target.
     */
    public FilterChain(Context ctxt){
        blendLevel = 0.7f;
        frameBuffers = new GlFrameBuffer[2];
        for(int i = 0; i < frameBuffers.length; i++){
            frameBuffers[i] = new GlFrameBuffer();
            frameBuffers[i].create();
        }

        outputFilter = new OutputFilter();
        context = ctxt;
    }

    /**************************************/
    //表示一次外部输入，前期处理后的分别用setFrame,setTexture输入
    public void setInputBitmap(Bitmap bmp){
        // A null bitmap is ignored, keeping the previous texture and size. A non-null inputTexture
        // makes render skip the frame upload pass.
        if(bmp != null){
            if(inputTexture == null){
                inputTexture = new GlTexture();
            }
            inputTexture.setBitmap(bmp);
            frameWidth = bmp.getWidth();
            frameHeight = bmp.getHeight();
        }
    }

    public void setInputBytes(byte[] data){
        if(inputTexture == null){
            inputTexture = new GlTexture();
        }
        // Above 0.01 the noise level is applied while loading; smaller values take the plain path.
        if(noiseLevel > 0.01f){
            inputTexture.loadBytesWithLevel(data, noiseLevel);
        }
        else{
            inputTexture.loadBytes(data);
        }
        // Dimensions are taken from the texture once loading is done.
        frameWidth = inputTexture.getWidth();
        frameHeight = inputTexture.getHeight();
    }

    /**
     * The frameInterval timer is stopped on entry and restarted on exit, so it measures the gap
     * between successive setFrame calls.
     */
    public void setFrame(byte[] data, int width, int height){
        DebugLogger.stopTiming( "dev frameInterval");
        // Destroying inputTexture switches render, setFilter and applyRotation into frame mode.
        if(inputTexture != null){
            inputTexture.destroy();
            inputTexture = null;
        }
        if(frameInput == null){
            frameInput = new FrameInput();
        }
        DebugLogger.startTiming("dev setFrame");
        frameInput.setFrame(data, width, height);
        frameWidth = width;
        frameHeight = height;
        DebugLogger.stopTiming("dev setFrame");
        DebugLogger.startTiming( "dev frameInterval");
    }

    //设置overlay filter的图片
    public void setOverlayBytes(byte[] rgbaBytes, int width, int height){
        // A null image removes the LUT pass and frees its filter; otherwise the existing filter is
        // reused with the new image.
        if(rgbaBytes == null){
            if(lutFilter != null){
                lutFilter.recycle();
                lutFilter = null;
            }
        }
        else{
            if(lutFilter == null){
                lutFilter = new LutFilter();
            }
            lutFilter.setImage(rgbaBytes, width, height);
        }
    }

    public void setWatermark(Watermark wm){
        if(wm == null){
            if(watermarkFilter != null){
                watermarkFilter.recycle();
                watermarkFilter = null;
            }
        }
        else{
            Bitmap bmp = wm.getBitmap(context.getResources());
            if(watermarkFilter == null){
                watermarkFilter = new WatermarkFilter();
            }
            watermarkFilter.setBitmap(bmp);
            // inputTexture supplies the base size when present, otherwise the frame size is used.
            int width = inputTexture != null ? inputTexture.getWidth() : frameWidth;
            int height = inputTexture != null ? inputTexture.getHeight() : frameHeight;
            // For a scale factor other than 0.75 or 0 one side is recomputed from the other: a
            // 720x720 texture with factor 0.5 takes the else branch and becomes 1440x720.
            if(scaleFactor != 0.75f && scaleFactor != 0.0f){
                if(width < height){
                    height = (int) (width / scaleFactor);
                }
                else{
                    width = (int) (height / scaleFactor);
                }
            }
            // Once render has run, the size of its last output replaces all of the above.
            if(lastOutput != null){
                width = lastOutput.getWidth();
                height = lastOutput.getHeight();
            }
            watermarkFilter.setBounds(WatermarkRenderer.computeBounds(context.getResources(), wm, new Rect(0, 0, width, height)));
        }
    }

    public void setFilter(Filter filter, int subFilterId){
        // The old filter is recycled even when the new one is null.
        if(baseFilter != null){
            baseFilter.recycle();
        }

        if(filter != null){
            baseFilter = FilterFactory.create(filter);
            baseFilter.setSubFilter(subFilterId);
            // In frame mode the filter starts at once; with a still image it stays unstarted until
            // startFilter.
            if(inputTexture == null){
                baseFilter.start();
            }
        }
        else{
            baseFilter = null;
        }
    }

    public void setRotation(int value, boolean mirror){
        DebugLogger.log("multExpo", "setRotaion:" + value);
        if(rotationMatrix == null){
            rotationMatrix = new Matrix();
        }
        // Rotation 0 leaves an identity matrix, which makes render skip the rotation pass.
        rotationMatrix.setRotate(value);
        rotation = value;

        if(mirrorMatrix == null){
            mirrorMatrix = new Matrix();
        }
        if(mirror){
            // Flips x only; without mirror the matrix stays identity and the mirror pass is
            // skipped.
            mirrorMatrix.setScale(-1, 1);
        }
        else{
            mirrorMatrix.reset();
        }
        mirrored = mirror;
    }

    /**
     * Only affects a base filter that is a RotateFilter. In frame mode the scale is 0.75, inverted
     * for 90 or 270 (about 1.333), and a mirrored chain turns 90 into 270. With a still image the
     * rotation is 0 and the scale is the texture's aspect ratio, e.g. 1200x800 gives 1.5.
     */
    public void applyRotation(int value){
        if(baseFilter == null){
            return;
        }
        if(inputTexture == null){
            if(baseFilter instanceof RotateFilter){
                float scale = 0.75f;
                if(value == 270 || value == 90){
                    scale = 1 / scale;
                }
                ((RotateFilter)baseFilter).setRotation(mirrored ? 360 - value : value, scale);
            }
        }
        else{
            if(baseFilter instanceof RotateFilter){
                ((RotateFilter)baseFilter).setRotation(0, inputTexture.getWidth() * 1.0f / inputTexture.getHeight());
            }
        }
    }

    // 外部自定义的缩放
    public void applyRotationWithScale(int degree, float scale){
        // Same as applyRotation but with the caller's scale: degree 90 and scale 0.5 give a factor
        // of 2.0; a scale of 0 there becomes Infinity in float division.
        if(baseFilter == null){
            return;
        }
        if(inputTexture == null){
            if(baseFilter instanceof RotateFilter){
                float factor = scale;
                if(degree == 270 || degree == 90){
                    factor = 1 / factor;
                }
                ((RotateFilter)baseFilter).setRotation(mirrored ? 360 - degree : degree, factor);
            }
        }
        else{
            if(baseFilter instanceof RotateFilter){
                ((RotateFilter)baseFilter).setRotation(0, inputTexture.getWidth() * 1.0f / inputTexture.getHeight());
            }
        }
    }

    public void setBlendLevel(float value){
        blendLevel = value;
    }

    public void setBrightness(float value){
        brightness = value;
    }
    public void setContrast(float value){
        contrast = value;
    }
    public void setMidpoint(float value){
        midpoint = value;
    }
    public void setNoiseLevel(float value){
        noiseLevel = value;
    }
    public void setFilterParams(float[] params){
        if(baseFilter != null){
            baseFilter.setParams(params);
        }
    }
    public float[] getFilterMatrix(){
        // Null when no filter is set.
        return baseFilter == null ? null : baseFilter.getParams();
    }

    public synchronized void setCropRect(RectF rect){
        // Stores a copy, so later changes to the caller's rect have no effect.
        if(rect == null){
            cropRect = null;
        }
        else{
            cropRect = new RectF(rect);
            // In preview the crop is applied by baseFilter before the mirror pass, so it works on
            // unmirrored coordinates: left 0.1, right 0.4 becomes left 0.6, right 0.9. The flip
            // uses mirrored as it is now and is not redone if setRotation changes it later.
            if(mirrored){//对输入纹理坐标进行调整
                float temp = 1.0f - cropRect.right;
                cropRect.right = 1.0f - cropRect.left;
                cropRect.left = temp;
            }
        }
    }

    public RectF getCropRect(){
        return cropRect;
    }

    //滤镜启动接口
    public void startFilter(){
        if(baseFilter != null){
            baseFilter.start();
        }
    }

    public void stopFilter(){
        if(baseFilter != null){
            baseFilter.stop();
        }
    }

    //设置导出模式
    public void setExportMode(boolean mode){
        // Export mode replaces the preview stages with mirror and scale only; base filter, adjust,
        // LUT and watermark are skipped.
        exportMode = mode;
    }

    //设置缩放
    public void setScaleFactor(float factor){
        // Once created, the scale filter stays until release, so the scale pass keeps running
        // whatever factor is set later.
        if(scaleFilter == null){
            scaleFilter = new ScaleFilter();
        }
        scaleFactor = factor;
    }

    public GlTexture render(){
        // Null until some input has been given.
        if(inputTexture == null && frameInput == null){
            return null;
        }
        GlTexture texture = inputTexture;

        // count picks buffers 0, 1, 0, 1 in turn, so each pass reads the texture of the buffer it
        // is not drawing into.
        int count = 0; //记录fboIndex的计数器
        int width = frameWidth;
        int height = frameHeight;

        // A 640x480 frame at rotation 90 or 270 yields 480x640 targets; Java's % keeps the sign,
        // so -90 gives -90 and no swap.
        if(rotation % 180 == 90){
            width = frameHeight;
            height = frameWidth;
        }

        int fboIndex = 0;
        //frameInput usage
        if(inputTexture == null){
            fboIndex = count % frameBuffers.length;
            frameBuffers[fboIndex].setSize(width, height);
            frameBuffers[fboIndex].bind();
            frameInput.draw();
            frameBuffers[fboIndex].unbind();

            texture = frameBuffers[fboIndex].getTexture();
            count++;
        }

        //rotation usage
        if(rotationMatrix != null && !rotationMatrix.isIdentity()){
            if(rotateFilter == null){
                rotateFilter = new BaseFilter(FilterManager.getMatrixShader());
            }
            fboIndex = count % frameBuffers.length;
            frameBuffers[fboIndex].setSize(width, height);
            frameBuffers[fboIndex].bind();

            rotateFilter.setInputTexture(texture);
            rotateFilter.setMatrix(rotationMatrix);
            rotateFilter.draw();

            frameBuffers[fboIndex].unbind();
            texture = frameBuffers[fboIndex].getTexture();
            count++;
        }

        // exportMode
        if(exportMode){
            // mirrored export
            if(mirrorMatrix != null && !mirrorMatrix.isIdentity()){
                if(rotateFilter == null){
                    rotateFilter = new BaseFilter(FilterManager.getMatrixShader());
                }
                fboIndex = count % frameBuffers.length;
                frameBuffers[fboIndex].setSize(width, height);
                frameBuffers[fboIndex].bind();

                rotateFilter.setInputTexture(texture);
                rotateFilter.setMatrix(mirrorMatrix);
                rotateFilter.draw();

                frameBuffers[fboIndex].unbind();
                texture = frameBuffers[fboIndex].getTexture();
                count++;
            }
            // scale export
            if(scaleFilter != null){
                fboIndex = count % frameBuffers.length;
                // Shrinks one side by scaleFactor: a 1080x1440 target with 0.75 becomes 1080x810,
                // and 1440x1080 becomes 810x1080.
                if(height < width){
                    width = (int)(height * scaleFactor);
                }
                else{
                    height = (int)(width * scaleFactor);
                }
                frameBuffers[fboIndex].setSize(width, height);
                frameBuffers[fboIndex].bind();

                scaleFilter.setInputTexture(texture);
                scaleFilter.setScale(scaleFactor);
                scaleFilter.draw();

                frameBuffers[fboIndex].unbind();
                texture = frameBuffers[fboIndex].getTexture();
                count++;
            }
            // The export result also becomes lastOutput for saving or reading pixels.
            lastOutput = texture;
        }
        //preview
        else{
            if(baseFilter != null){
                fboIndex = count % frameBuffers.length;
                frameBuffers[fboIndex].setSize(width, height);
                frameBuffers[fboIndex].bind();

                // Blend level and crop are reapplied every frame, so setter changes show on the
                // next render.
                baseFilter.prepare();
                baseFilter.setInputTexture(texture);
                baseFilter.setBlendLevel(blendLevel);
                baseFilter.setCropRect(cropRect);
                baseFilter.draw();

                frameBuffers[fboIndex].unbind();
                texture = frameBuffers[fboIndex].getTexture();
                count++;
            }
            if(mirrorMatrix != null && !mirrorMatrix.isIdentity()){
                if(rotateFilter == null){
                    rotateFilter = new BaseFilter(FilterManager.getMatrixShader());
                }
                fboIndex = count % frameBuffers.length;
                frameBuffers[fboIndex].setSize(width, height);
                frameBuffers[fboIndex].bind();

                rotateFilter.setInputTexture(texture);
                rotateFilter.setMatrix(mirrorMatrix);
                rotateFilter.draw();

                frameBuffers[fboIndex].unbind();
                texture = frameBuffers[fboIndex].getTexture();
                count++;
            }
            // Negative contrast or brightness does not enable this pass; only values above 0.01 or
            // a midpoint outside 0.49 to 0.51 do.
            if(contrast > 0.01f || brightness > 0.01f || midpoint > 0.51 || midpoint < 0.49){
                if(blurFilter == null){
                    blurFilter = new AdjustFilter();
                }
                fboIndex = count % frameBuffers.length;
                frameBuffers[fboIndex].setSize(width, height);
                frameBuffers[fboIndex].bind();

                blurFilter.prepare();
                blurFilter.setInputTexture(texture);
                blurFilter.setContrast(contrast);
                blurFilter.setMidpoint(midpoint);
                blurFilter.setBrightness(brightness);
                blurFilter.draw();

                frameBuffers[fboIndex].unbind();
                texture = frameBuffers[fboIndex].getTexture();
                count++;
            }
            if(lutFilter != null){
                fboIndex = count % frameBuffers.length;
                frameBuffers[fboIndex].setSize(width, height);
                frameBuffers[fboIndex].bind();

                lutFilter.setInputTexture(texture);
                lutFilter.draw();

                frameBuffers[fboIndex].unbind();
                texture = frameBuffers[fboIndex].getTexture();
                count++;
            }
            if(scaleFilter != null){
                fboIndex = count % frameBuffers.length;
                // When isAspect916 accepts scaleFactor, the new side comes from the screen ratio
                // instead of scaleFactor.
                if(CommonUtil.isAspect916(scaleFactor)){
                    if(height < width){
                        height = (int) (width * CommonUtil.getScreenRatio(context));
                    }
                    else{
                        width = (int) (height * CommonUtil.getScreenRatio(context));
                    }
                }
                else{
                    if(height < width){
                        width = (int) (height * scaleFactor);
                    }
                    else{
                        height = (int) (width * scaleFactor);
                    }
                }

                frameBuffers[fboIndex].setSize(width, height);
                frameBuffers[fboIndex].bind();

                scaleFilter.setInputTexture(texture);
                scaleFilter.setScale(scaleFactor);
                scaleFilter.draw();

                frameBuffers[fboIndex].unbind();
                texture = frameBuffers[fboIndex].getTexture();
                count++;
            }
            if(watermarkFilter != null){
                fboIndex = count % frameBuffers.length;
                // Sized from the incoming texture rather than the running width and height.
                frameBuffers[fboIndex].setSize(texture.getWidth(), texture.getHeight());
                frameBuffers[fboIndex].bind();

                watermarkFilter.setInputTexture(texture);
                watermarkFilter.draw();

                frameBuffers[fboIndex].unbind();
                texture = frameBuffers[fboIndex].getTexture();
                count++;
            }

            lastOutput = texture;
        }

        return texture;
    }

    public void drawOutput(){
        // Draws nothing until render has produced an output.
        if(lastOutput != null){
            outputFilter.setInputTexture(lastOutput); // to screen draw
            outputFilter.draw();
        }
    }

    /**
     * Copies lastOutput into a temporary buffer at the bitmap's size and reads it into bmp; the
     * buffer and copy filter are destroyed before returning, and the result is the bitmap's size.
     */
    public Point readPixelsToBitmap(Bitmap bmp){
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        BaseFilter outFilter = new BaseFilter(FilterManager.getCopyShader());

        GlFrameBuffer fbo = new GlFrameBuffer();
        fbo.create();
        fbo.setSize(width, height);
        fbo.bind();
        outFilter.setInputTexture(lastOutput);
        outFilter.draw();
        ShaderUtil.glReadPixelsToBitmap(bmp);
        ShaderUtil.checkGlError("glReadPixelsToBitmap");
        fbo.unbind();
        fbo.destroy();
        outFilter.recycle();

        return new Point(width, height);
    }


    // 将最后的output保存为文件
    public Point saveToFile(String fullFileName, Bitmap shareBmp){
        // Returns (0, 0) when nothing has been rendered or the write reports a negative result;
        // both paths free the temporary buffer and filter.
        if(lastOutput == null){
            return new Point(0, 0);
        }

        int width = lastOutput.getWidth();
        int height = lastOutput.getHeight();

        BaseFilter outFilter = new BaseFilter(FilterManager.getCopyShader());

        GlFrameBuffer fbo = new GlFrameBuffer();
        fbo.create();
        fbo.setSize(width, height);
        fbo.bind();
        outFilter.setInputTexture(lastOutput);
        outFilter.draw();
        long save = ShaderUtil.glReadPixelsToFile(shareBmp, width, height, fullFileName);
        if(save < 0){
            fbo.unbind();
            fbo.destroy();
            outFilter.recycle();

            return new Point(0, 0);
        }

        ShaderUtil.checkGlError("glReadPixelsToFile");
        fbo.unbind();
        fbo.destroy();
        outFilter.recycle();

        return new Point(width, height);
    }

    public void release(){
        // Frees every GL object the chain owns. frameBuffers is left null and only the constructor
        // creates it, so the chain cannot render again afterwards.
        if(inputTexture != null){
            inputTexture.destroy();
            inputTexture = null;
        }
        if(baseFilter != null){
            baseFilter.recycle();
            baseFilter = null;
        }

        for(GlFrameBuffer buffer : frameBuffers){
            buffer.destroy();
        }
        frameBuffers = null;

        if(frameInput != null){
            frameInput.recycle();
            frameInput = null;
        }

        if(outputFilter != null){
            outputFilter.recycle();
            outputFilter = null;
        }

        if(rotateFilter != null){
            rotateFilter.recycle();
            rotateFilter = null;
        }
        if(blurFilter != null){
            blurFilter.recycle();
            blurFilter = null;
        }
        if(lutFilter != null){
            lutFilter.recycle();
            lutFilter = null;
        }
        if(watermarkFilter != null){
            watermarkFilter.recycle();
            watermarkFilter = null;
        }

        if(scaleFilter != null){
            scaleFilter.recycle();
            scaleFilter = null;
        }
    }

    public boolean isInputEmpty(){
        // Also true in frame mode, where input goes through frameInput instead.
        return inputTexture == null;
    }
}
