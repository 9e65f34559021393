// Stand-in for achartengine's GraphicalView: holds its dataset and renderer and draws each series as
// a plain line over the renderer's axis ranges (or the data's own), with no axes or labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		paint.setStrokeWidth(3);
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			int n = series.getItemCount();
			if (n == 0) {
				continue;
			}
			double x0 = renderer.getXAxisMin(), x1 = renderer.getXAxisMax();
			// All series share one range here, while achartengine keeps a separate range for each
			// scale number.
			double y0 = renderer.getYAxisMin(), y1 = renderer.getYAxisMax();
			if (Double.isNaN(x0) || Double.isNaN(x1) || x1 <= x0 || Double.isNaN(y0) || Double.isNaN(y1) || y1 <= y0) {
				x0 = y0 = Double.MAX_VALUE;
				x1 = y1 = -Double.MAX_VALUE;
				for (int i = 0; i < n; i++) {
					x0 = Math.min(x0, series.getX(i));
					x1 = Math.max(x1, series.getX(i));
					y0 = Math.min(y0, series.getY(i));
					y1 = Math.max(y1, series.getY(i));
				}
			}
			double w = Math.max(x1 - x0, 1e-9), h = Math.max(y1 - y0, 1e-9);
			paint.setColor(s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s).getColor() : 0xff0000ff);
			float px = 0, py = 0;
			for (int i = 0; i < n; i++) {
				float x = (float) ((series.getX(i) - x0) / w * getWidth());
				float y = (float) (getHeight() - (series.getY(i) - y0) / h * getHeight());
				if (i > 0) {
					canvas.drawLine(px, py, x, y, paint);
				}
				px = x;
				py = y;
			}
		}
	}
}
