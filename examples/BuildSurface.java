import com.esri.asmutils.RasterTileWriter;
import com.grid.io.Extent;
import com.grid.io.GridFileIo;
import com.grid.io.LevelSetGrid;
import com.grid.io.Logger2;
import com.lormetor.grid.SurfaceBuilder;

import java.io.File;

/**
 * Grids the points that a settings file names, saves the grid and exports it as a raster beside it.
 * Run from the folder that holds the settings: java -cp target/classes BuildSurface.java SETTINGS
 */
public class BuildSurface {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: BuildSurface.java SETTINGS");
			System.exit(2);
		}
		Logger2 log = new Logger2();
		Extent settings = new Extent();
		settings.setLogger(log);
		settings.load(new File(args[0]));

		GridFileIo io = new GridFileIo(log);
		double[][] points = io.loadTriplesWithStats(settings.files[0]);
		double[][] trend = settings.files.length > 2 ? io.loadPairs(settings.files[2]) : null;

		LevelSetGrid grid = new SurfaceBuilder().buildSurface(settings, points, trend, log);
		if (grid.isSpilled()) {
			grid.loadFromDisk();
		}
		File output = new File(settings.files[1]).getAbsoluteFile();
		grid.saveTo(output.getPath());

		String name = output.getName().replaceFirst("\\.[^.]*$", "");
		RasterTileWriter.logger = log;
		RasterTileWriter.exportTile(new File(output.getParentFile(), name + ".raster").getPath(), grid);
	}
}
