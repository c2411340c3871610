// Stand-in for the GPUImage library: blends a second picture over the first; it renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageNormalBlendFilter extends GPUImageTwoInputFilter {
}
