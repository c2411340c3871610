// Stand-in for the GPUImage library: a filter; it renders nothing, the picture shows unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
