/*
 * Keeps a level set grid whose points gather samples and are then relaxed towards a smooth surface
 * that passes near them. addSample records, for the chosen point, how many samples it has taken,
 * their running mean value and their running mean offset in bytes. buildMask8 and buildMask10 turn
 * each cell's edge flags into bit masks. buildCoefficients8 and buildCoefficients12 build one
 * stencil row per possible mask, and relax sweeps the grid using those rows, then pulls visited
 * points towards a value interpolated through interpolateValue and blendWeights. allocateArrays
 * must run before addSample, and the masks, the tables and visited must all be ready before relax,
 * since every step shares the values, visited and cells arrays. split and extractRegion copy rows
 * of values into new child grids, and clearBuffers drops the working arrays afterwards.
 */
package com.lormetor.grid;

import com.grid.io.MeshCell;
import com.grid.io.LevelSetGrid;
import com.grid.io.Logger2;

import java.text.NumberFormat;

/*
 * A level set grid that can be split into overlapping child grids and relaxed
 * towards sampled values. For every point it keeps the number of samples,
 * their average value and their averaged offset from the grid point.
 */
public class AdaptiveGrid extends LevelSetGrid {
  // Stencil coefficients for every 10-bit neighbour mask.
  float[][] stencil12 = new float[1024][13];
  /**
   * One 10-bit mask per point, built by buildMask10 and used as the row index into stencil12, so
   * each value lies in 0..1023.
   */
  short[] mask10;

  // Stencil coefficients for every 8-bit neighbour mask. They are blended in
  // where the 12-point stencil has a small center coefficient.
  float[][] stencil8 = new float[256][9];
  /**
   * One 8-bit mask per point, built by buildMask8 and used as the row index into stencil8, so each
   * value lies in 0..255.
   */
  short[] mask8;

  // The maximum number of relaxation iterations.
  // Default is 10.
  int iterations = 10;

  // The weight kept on the current value when blending in interpolated
  // values.
  float relaxation = 0.4f;

  // Per point: the averaged sample offset (scaled by 128), the number of
  // samples and their average value.
  byte[] gradientX;
  byte[] gradientY;
  /**
   * A signed byte can hold at most 127, but addSample stops counting at maxHits (100, or 10 near
   * the contour), so the count never wraps.
   */
  byte[] hitCount;
  /**
   * Running mean of the sample values. addSample also writes it into values, and relax passes it
   * to interpolateValue as the center value.
   */
  float[] averageValue;

  /**
   * Only split sets these links, on its two children: right/left when it splits columns and
   * up/down when it splits rows.
   */
  AdaptiveGrid rightNeighbor, upNeighbor, leftNeighbor, downNeighbor;
  /**
   * split increments this when Logger2.messageCount is nonzero, and dumpNeighborhood increments
   * Logger2.messageCount when this is nonzero, so the two counters feed each other.
   */
  static public int callCount = 0;
  static public int loopFlag = 0;

  /**
   * Fixed table of 22 log text pieces, picked by position in split, propagateMarks, relax and the
   * dump methods; for example, entries 18 and 17 wrap the subdivision count in split's exception
   * message.
   */
  private static final String[] logMessages;

  static {
    String[] messages = new String[22];
    messages[0] = "";
    messages[1] = "";
    messages[2] = "";
    messages[3] = "";
    messages[4] = "";
    messages[5] = "";
    messages[6] = "";
    messages[7] = "";
    messages[8] = "";
    messages[9] = "";
    messages[10] = "";
    messages[11] = "";
    messages[12] = "";
    messages[13] = "";
    messages[14] = "";
    messages[15] = "";
    messages[16] = "";
    messages[17] = "";
    messages[18] = "";
    messages[19] = "";
    messages[20] = "";
    messages[21] = "";

    // Decode the messages with a repeating five-character key.
    for (int messageIndex = 0; messageIndex < messages.length; messageIndex++) {
      // Each message is XORed in place, one character at a time, with a key that depends only on
      // the character's position.
      char[] chars = messages[messageIndex].toCharArray();
      for (int charIndex = 0; charIndex < chars.length; charIndex++) {
        int position = charIndex % 5;
        int key = position == 0 ? '2'
            : position == 1 ? 'H'
                : position == 2 ? 'N' : position == 3 ? 'F' : 'M';
        chars[charIndex] ^= key;
      }
      // Interning makes each decoded text the canonical shared String instance.
      messages[messageIndex] = new String(chars).intern();
    }
    logMessages = messages;
  }

  // Splits the grid across its longer side into two child grids that
  // overlap by a few points, and links them as neighbours.
  public AdaptiveGrid[] split(double maxsize) throws RuntimeException {
    AdaptiveGrid[] answer;
    float rightLeft[], topBottom[];
    double left, right, top, bottom;
    int columnsLeft, rowsLeft, rowsRight, columnsRight, i, start, stop;
    int numberOfSubdivisions, overlap;
    int maxColumns, minColumns, maxRows, minRows;

    answer = new AdaptiveGrid[2];

    maxColumns = columns;
    minColumns = columns;
    maxRows = rows;
    minRows = rows;

    // How many times has this dimension been subdivided?
    numberOfSubdivisions = (int) (Math.log(dx / maxsize) / Math.log(2) + 0.001);

    // The longer side is split; a square grid is split by columns.
    if (columns >= rows) {
      // split the columns
      columnsLeft = columns / 2 + 1;
      columnsRight = columns - columns / 2;

      switch (numberOfSubdivisions) {
      case 1:
        columnsLeft += 8;
        columnsRight += 8;
        overlap = 17;
        break;
      case 2:
        columnsLeft += 4;
        columnsRight += 4;
        overlap = 9;
        break;
      case 3:
        columnsLeft += 2;
        columnsRight += 2;
        overlap = 5;
        break;
      case 4:
        columnsLeft += 1;
        columnsRight += 1;
        overlap = 3;
        break;
      default:
        throw new RuntimeException(logMessages[18] + numberOfSubdivisions
            + logMessages[17]);
      }

      // Coordinate of the left child's last column and of the right child's first column; columns
      // step along yMin with spacing dy.
      left = yMin + (columnsLeft - 1) * dy;
      right = xMax - (columnsRight - 1) * dy;

      // Copies the first columnsLeft values of each row into a packed array laid out as a
      // columnsLeft by rows grid, which initFromArray then takes.
      rightLeft = new float[columnsLeft * rows];
      for (i = 1; i <= rows; i++) {
        start = index(1, i);
        stop = flatIndexWith(1, i, columnsLeft, rows);

        System.arraycopy(values, start, rightLeft, stop, columnsLeft);
      }
      answer[0] = new AdaptiveGrid();
      answer[0].setContext(parent, tempStore);
      answer[0].setRelaxation(relaxation);
      answer[0].initFromArray(rightLeft, columnsLeft, rows, xMin, yMax, dx,
          yMin, left, dy, unsetValue);
      // The overlap goes in the offset slot facing the sibling: the first slot for the left child,
      // the third for the right child, and the second and fourth for the lower and upper children
      // of a row split. The other slots are copied from this grid.
      answer[0].setOffset(overlap, offsetY, offsetZ, offsetW);
      rightLeft = null;

      rightLeft = new float[columnsRight * rows];
      for (i = 1; i <= rows; i++) {
        // The source starts at column columns - columnsRight + 1, so the right child ends on this
        // grid's last column.
        start = index(columns - columnsRight + 1, i);
        stop = flatIndexWith(1, i, columnsRight, rows);
        System.arraycopy(values, start, rightLeft, stop, columnsRight);
      }

      answer[1] = new AdaptiveGrid();
      answer[1].setContext(parent, tempStore);
      answer[1].setRelaxation(relaxation);
      answer[1].initFromArray(rightLeft, columnsRight, rows, xMin, yMax, dx,
          right, xMax, dy, unsetValue);
      answer[1].setOffset(offsetX, offsetY, overlap, offsetW);
      rightLeft = null;

      answer[0].rightNeighbor = answer[1];
      answer[1].leftNeighbor = answer[0];
    } else {
      // split the rows
      rowsLeft = rows / 2 + 1;
      rowsRight = rows - rows / 2;

      switch (numberOfSubdivisions) {
      case 1:
        rowsLeft += 8;
        rowsRight += 8;
        overlap = 17;
        break;
      case 2:
        rowsLeft += 4;
        rowsRight += 4;
        overlap = 9;
        break;
      case 3:
        rowsLeft += 2;
        rowsRight += 2;
        overlap = 5;
        break;
      case 4:
        rowsLeft += 1;
        rowsRight += 1;
        overlap = 3;
        break;
      default:
        throw new RuntimeException(logMessages[18] + numberOfSubdivisions
            + logMessages[17]);
      }

      // Coordinate of the lower child's top row and of the upper child's bottom row.
      bottom = xMin + (rowsLeft - 1) * dx;
      top = yMax - (rowsRight - 1) * dx;

      topBottom = new float[columns * rowsLeft];
      for (i = 1; i <= rowsLeft; i++) {
        start = index(1, i);
        stop = flatIndexWith(1, i, columns, rowsLeft);
        System.arraycopy(values, start, topBottom, stop, columns);
      }
      answer[0] = new AdaptiveGrid();
      answer[0].setContext(parent, tempStore);
      answer[0].setRelaxation(relaxation);
      answer[0].initFromArray(topBottom, columns, rowsLeft, xMin, bottom, dx,
          yMin, xMax, dy, unsetValue);
      answer[0].setOffset(offsetX, overlap, offsetZ, offsetW);
      topBottom = null;

      topBottom = new float[columns * rowsRight];
      // Copies the top rowsRight rows into rows 1..rowsRight of the child. For example, with rows
      // = 101 and rowsRight = 59, source rows 43..101 go to child rows 1..59.
      for (i = rows; i >= rows - rowsRight + 1; i--) {
        start = index(1, i);
        stop = flatIndexWith(1, i - (rows - rowsRight), columns, rowsRight);
        System.arraycopy(values, start, topBottom, stop, columns);
      }

      answer[1] = new AdaptiveGrid();
      answer[1].setContext(parent, tempStore);
      answer[1].setRelaxation(relaxation);

      answer[1].initFromArray(topBottom, columns, rowsRight, top, yMax, dx,
          yMin, xMax, dy, unsetValue);
      answer[1].setOffset(offsetX, offsetY, offsetZ, overlap);
      topBottom = null;

      answer[0].upNeighbor = answer[1];
      answer[1].downNeighbor = answer[0];
    }
    // Both children mark the same contour, so its points keep their near-contour state on each
    // side of the split.
    if (contour != null) {
      answer[0].markContour(contour);
      answer[1].markContour(contour);
    }
    // Context is applied again after markContour, so both children finish with this grid's parent
    // and tempStore.
    answer[0].setContext(parent, tempStore);
    answer[1].setContext(parent, tempStore);
    // Logs a header, then each child's column and row counts.
    parent.log(logMessages[14]);
    parent.log(logMessages[10] + answer[0].columns + logMessages[15]
        + answer[0].rows + logMessages[16]);
    parent.log(logMessages[10] + answer[1].columns + logMessages[15]
        + answer[1].rows + logMessages[16]);
    if (Logger2.messageCount != 0) {
      callCount++;
    }
    return answer;
  }

  // Spreads the visited marks to neighbours that are not blocked by their
  // cell, sweeping in four directions twice, then resets every point that
  // is still unvisited.
  public boolean propagateMarks() {
    int v, h;

    // Runs two rounds of four sweeps, each sweep in a different scan order. A mark can then travel
    // in any direction, and later points in a sweep can pick up marks set earlier in the same
    // sweep. Regions reachable only by longer winding paths may stay unmarked.
    for (int count = 0; count < 2; count++) {
      parent.log(logMessages[19] + count);
      for (v = 1; v <= rows; v++) {
        for (h = columns; h >= 1; h--) {
          // A point becomes visited when a neighbour in a checked direction is visited and the
          // point's own cell does not have the edge for that direction. Edge k matches the same
          // neighbour offset throughout the class: 0 is -paddedColumns+1, 1 is +1, 2 is
          // +paddedColumns+1, 3 is +paddedColumns, 4 is +paddedColumns-1, 5 is -1, 6 is
          // -paddedColumns-1 and 7 is -paddedColumns.
          if (visited[index(h, v)] == false) {
            if (visited[index(h, v) - paddedColumns + 1]
                && cells[index(h, v)].hasEdge(0) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) + 1]
                && cells[index(h, v)].hasEdge(1) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) + paddedColumns + 1]
                && cells[index(h, v)].hasEdge(2) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) - paddedColumns]
                && cells[index(h, v)].hasEdge(7) == false)
              visited[index(h, v)] = true;

          }
        }
      }
      for (v = rows; v >= 1; v--) {
        for (h = 1; h <= columns; h++) {
          if (visited[index(h, v)] == false) {
            if (visited[index(h, v) + paddedColumns - 1]
                && cells[index(h, v)].hasEdge(4) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) - 1]
                && cells[index(h, v)].hasEdge(5) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) - paddedColumns - 1]
                && cells[index(h, v)].hasEdge(6) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) + paddedColumns]
                && cells[index(h, v)].hasEdge(3) == false)
              visited[index(h, v)] = true;
          }
        }
      }

      for (v = rows; v >= 1; v--) {
        for (h = columns; h >= 1; h--) {
          if (visited[index(h, v)] == false) {
            if (visited[index(h, v) + paddedColumns + 1]
                && cells[index(h, v)].hasEdge(2) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) + 1]
                && cells[index(h, v)].hasEdge(1) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) - paddedColumns + 1]
                && cells[index(h, v)].hasEdge(0) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) + paddedColumns]
                && cells[index(h, v)].hasEdge(3) == false)
              visited[index(h, v)] = true;
          }
        }
      }

      for (v = 1; v <= rows; v++) {
        for (h = 1; h <= columns; h++) {
          if (visited[index(h, v)] == false) {
            if (visited[index(h, v) + paddedColumns - 1]
                && cells[index(h, v)].hasEdge(4) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) - 1]
                && cells[index(h, v)].hasEdge(5) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) - paddedColumns - 1]
                && cells[index(h, v)].hasEdge(6) == false)
              visited[index(h, v)] = true;
            if (visited[index(h, v) - paddedColumns]
                && cells[index(h, v)].hasEdge(7) == false)
              visited[index(h, v)] = true;
          }
        }
      }
    }
    // Points that no sweep reached are set to unsetValue, so later steps see them as having no
    // value. The method returns true in every case.
    for (v = 1; v <= rows; v++) {
      for (h = 1; h <= columns; h++) {
        if (visited[index(h, v)] == false) {
          values[index(h, v)] = unsetValue;
        }
      }
    }
    return true;
  }

  // Copies the geometry, values and cells of another grid.
  public void copyFrom(LevelSetGrid grid) {
    int total;

    // Geometry and offsets are copied field by field; values and cells are copied into new arrays
    // of the source's full padded length.
    columns = grid.columns;
    rows = grid.rows;
    paddedColumns = grid.paddedColumns;
    paddedRows = grid.paddedRows;
    xMin = grid.xMin;
    yMax = grid.yMax;
    dx = grid.dx;
    yMin = grid.yMin;
    xMax = grid.xMax;
    dy = grid.dy;
    offsetX = grid.offsetX;
    offsetY = grid.offsetY;
    offsetZ = grid.offsetZ;
    offsetW = grid.offsetW;

    values = new float[paddedColumns * paddedRows];
    cells = new MeshCell[paddedColumns * paddedRows];
    // The new visited array starts all false; no visited flags, sample buffers, masks or stencil
    // tables are taken from the source, so allocateArrays and the mask and table builders must run
    // again before sampling or relaxing.
    visited = new boolean[paddedColumns * paddedRows];

    total = grid.values.length;
    System.arraycopy(grid.values, 0, values, 0, total);
    // System.arraycopy on an object array copies references, so this grid and the source share the
    // same MeshCell objects.
    System.arraycopy(grid.cells, 0, cells, 0, total);

    if (grid.contour != null) {
      markContour(grid.contour);
    }
    setContext(grid.parent, grid.tempStore);
  }

  // Adds a (good) estimate of the level set value around a
  // given world coordinate.
  public boolean addSample(double xp, double yp, float value) {
    int row, column;
    double x, y;
    double previousModifier;
    int closest;
    // A point takes at most 100 samples, or 10 when it lies in nearSet with a contour present;
    // once full, further samples are refused.
    int maxHits = 100;
    double lowestDistance;
    double distance;

    // Samples outside the grid's range return false; x is checked against xMin..yMax and y against
    // yMin..xMax, as the fields are named.
    if ((xp < xMin) || (xp > yMax) || (yp < yMin) || (yp > xMax)) {
      return false;
    }

    // Adding 1.5 before truncating rounds to the nearest 1-based point. For example, with yMin =
    // 0, dy = 1 and yp = 2.6, row = (int) 4.1 = 4, the point at 3.0, and the offset y becomes (2.6
    // - 3) / 1 = -0.4.
    row = (int) ((yp - yMin) / dy + 1.5);
    column = (int) ((xp - xMin) / dx + 1.5);

    closest = index(row, column);

    double sep_X = xMin + (column - 1) * dx;
    double sep_Y = yMin + (row - 1) * dy;
    x = ((xp - sep_X) / dx);
    y = ((yp - sep_Y) / dy);

    if (contour != null && nearSet[index(row, column)]) {
      maxHits = 10;
    }

    if (hitCount[closest] >= maxHits) {
      return false;
    }

    // Runs only when the contour lies between the sample and its nearest point.
    if (contour != null
        && nearSet[index(row, column)]
        && contour.contains(xp, yp, xMin + (column - 1) * dx, yMin + (row - 1)
            * dy) == true) {
      // The contour separates the sample from the nearest point; take the
      // closest corner of the enclosing cell that it does not separate.
      closest = -10;
      lowestDistance = 1e30;

      // Plain truncation picks the lower corner of the enclosing cell. The four checks below try
      // that corner and its three cell neighbours, skipping any corner that is full or that the
      // contour cuts off, and keep the closest one by squared distance.
      row = (int) ((yp - yMin) / dy + 1.0);
      column = (int) ((xp - xMin) / dx + 1.0);

      if (hitCount[index(row, column)] < maxHits) {
        sep_X = xMin + (column - 1) * dx;
        sep_Y = yMin + (row - 1) * dy;
        distance = ((xp - sep_X) * (xp - sep_X) + (yp - sep_Y) * (yp - sep_Y));
        // The contour is reset before every contains query, so the result of one query does not
        // carry into the next.
        contour.reset();
        if (nearSet[index(row, column)] == false
            || contour.contains(xp, yp, sep_X, sep_Y) != true) {
          lowestDistance = distance;
          closest = index(row, column);
          x = ((xp - sep_X) / dx);
          y = ((yp - sep_Y) / dy);
        }
      }
      if (hitCount[index(row + 1, column)] < maxHits) {
        sep_X = xMin + (column - 1) * dx;
        sep_Y = yMin + row * dy;
        distance = ((xp - sep_X) * (xp - sep_X) + (yp - sep_Y) * (yp - sep_Y));
        contour.reset();
        if (nearSet[index(row + 1, column)] == false
            || contour.contains(xp, yp, sep_X, sep_Y) != true) {
          if ((distance < lowestDistance)) {
            lowestDistance = distance;
            closest = index(row + 1, column);
            x = ((xp - sep_X) / dx);
            y = ((yp - sep_Y) / dy);
          }
        }
      }
      if (hitCount[index(row + 1, column + 1)] < maxHits) {
        sep_X = xMin + column * dx;
        sep_Y = yMin + row * dy;
        distance = ((xp - sep_X) * (xp - sep_X) + (yp - sep_Y) * (yp - sep_Y));
        contour.reset();
        if (nearSet[index(row + 1, column + 1)] == false
            || contour.contains(xp, yp, sep_X, sep_Y) != true) {
          if ((distance < lowestDistance)) {
            lowestDistance = distance;
            closest = index(row + 1, column + 1);
            x = ((xp - sep_X) / dx);
            y = ((yp - sep_Y) / dy);
          }
        }
      }
      if (hitCount[index(row, column + 1)] < maxHits) {
        sep_X = xMin + column * dx;
        sep_Y = yMin + (row - 1) * dy;
        distance = ((xp - sep_X) * (xp - sep_X) + (yp - sep_Y) * (yp - sep_Y));
        contour.reset();
        if (nearSet[index(row, column + 1)] == false
            || contour.contains(xp, yp, sep_X, sep_Y) != true) {
          if ((distance < lowestDistance)) {
            lowestDistance = distance;
            closest = index(row, column + 1);
            x = ((xp - sep_X) / dx);
            y = ((yp - sep_Y) / dy);
          }
        }
      }
    }
    // closest is still -10 only when no corner qualified, and then the sample is dropped.
    if (closest < 0)
      return false;
    if (values[closest] == unsetValue) {
      values[closest] = value;
    }
    // Offsets are clamped to half a cell. The corner search can give offsets up to a full cell,
    // and the clamp keeps the byte encoding below within range.
    if (x > 0.5)
      x = 0.5;
    if (x < -0.5)
      x = -0.5;
    if (y > 0.5)
      y = 0.5;
    if (y < -0.5)
      y = -0.5;

    // Note--the row and the column to index() are reversed!
    visited[closest] = true;
    if (hitCount[closest] < maxHits) {
      double futureSlopeX, futureSlopeY;
      int changeInX, changeInY;

      // Scaling by 128 * 0.99 maps the clamped offset into at most ±63.36, well inside a signed
      // byte. The update is a running mean, old * n/(n+1) + new/(n+1), truncated toward zero. For
      // example, with n = 1, stored 20 and x = 0.3: 20 * 0.5 + 38.016 / 2 = 29.008, stored as 29.
      futureSlopeX = (0.99 * (128.0 * x));
      futureSlopeY = (0.99 * (128.0 * y));
      previousModifier = ((float) hitCount[closest])
          / ((float) hitCount[closest] + 1.0f);
      changeInX = (int) (gradientX[closest] * previousModifier
          + futureSlopeX / (hitCount[closest] + 1));
      changeInY = (int) (gradientY[closest] * previousModifier
          + futureSlopeY / (hitCount[closest] + 1));
      gradientX[closest] = (byte) changeInX;
      gradientY[closest] = (byte) changeInY;

      // Same running mean for the value. Samples 2 and then 4 give 0 + 2/1 = 2, then 2 * 1/2 + 4/2
      // = 3. The point's value is then replaced by this mean.
      averageValue[closest] = averageValue[closest] * (hitCount[closest])
          / ((float) hitCount[closest] + 1)
          + value / (hitCount[closest] + 1);
      hitCount[closest]++;
      values[closest] = averageValue[closest];
    }
    return true;
  }

  /**
   * extractRegion -- returns a new adaptive grid covering the part of
   * <tt>this</tt> that lies inside the given bounds. The values of
   * <tt>this</tt> are released.
   */
  public AdaptiveGrid extractRegion(double xBoundsMin, double xBoundsMax,
      double yBoundsMin, double yBoundsMax) {
    int v;
    double newXMax, newXMin, newYMax, newYMin;
    AdaptiveGrid answer;
    float[] newStore;
    int subregionColumns;
    int subregionRows;

    // Steps forward to the first row at or past xBoundsMin, then steps back one unless that row
    // lies within 0.001 * dx of the bound. For example, with xMin = 0, dx = 1 and a bound of 2.5,
    // the loop stops at row 4 (coordinate 3) and steps back to row 3 (coordinate 2). A bound of
    // exactly 3 keeps row 4. The region therefore covers the bounds with at most one extra point
    // on each side.
    int firstRow = 1;
    while ((firstRow - 1) * dx + xMin < xBoundsMin) {
      firstRow++;
    }
    if ((firstRow - 1) * dx + xMin > xBoundsMin + .001 * dx) {
      firstRow--;
    }

    // Mirror of the rule above, counting down from the top row towards xBoundsMax.
    int lastRow = rows;
    while (yMax - (rows - lastRow) * dx > xBoundsMax) {
      lastRow--;
    }
    if (yMax - (rows - lastRow) * dx < xBoundsMax - .001 * dx) {
      lastRow++;
    }

    // Same rule for columns, using yMin, dy and the yBounds.
    int firstColumn = 1;
    while ((firstColumn - 1) * dy + yMin < yBoundsMin) {
      firstColumn++;
    }
    if ((firstColumn - 1) * dy + yMin > yBoundsMin + .001 * dy) {
      firstColumn--;
    }

    int lastColumn = columns;
    while (xMax - (columns - lastColumn) * dy > yBoundsMax) {
      lastColumn--;
    }
    if (xMax - (columns - lastColumn) * dy < yBoundsMax - .001 * dy) {
      lastColumn++;
    }

    // both bounds are inclusive
    subregionColumns = lastColumn - firstColumn + 1;
    subregionRows = lastRow - firstRow + 1;

    newStore = new float[subregionColumns * subregionRows];
    // Copies subregionColumns values of each chosen row into a packed array laid out as a
    // subregionColumns by subregionRows grid.
    for (v = firstRow; v <= lastRow; v++) {
      System.arraycopy(values, index(firstColumn, v), newStore, flatIndexWith(1,
          v - firstRow + 1, subregionColumns, subregionRows), subregionColumns);
    }
    // Only the values array is dropped; the other per-point arrays stay attached to this grid.
    values = null;

    // The new bounds are the coordinates of the chosen first and last rows and columns, so the
    // child's points line up with this grid's points.
    newXMin = xMin + (firstRow - 1) * dx;
    newXMax = yMax - (rows - lastRow) * dx;
    newYMin = yMin + (firstColumn - 1) * dy;
    newYMax = xMax - (columns - lastColumn) * dy;

    answer = new AdaptiveGrid();
    answer.initFromArray(newStore, subregionColumns, subregionRows, newXMin,
        newXMax, dx, newYMin, newYMax, dy, unsetValue);
    if (contour != null)
      answer.markContour(contour);
    // Unlike split, the child gets a context only when this grid has a parent, and no neighbour
    // links are set.
    if (parent != null) {
      answer.setContext(parent, tempStore);
    }
    answer.setRelaxation(relaxation);
    answer.setOffset(offsetX, offsetY, offsetZ, offsetW);
    newStore = null;
    return answer;
  }

  // Builds the 8-point stencil for every combination of neighbour bits.
  public void buildCoefficients8() {
    float center;
    float weight0;
    float weight1;
    float weight2;
    float weight3;
    float weight4;
    float weight5;
    float weight6;
    float weight7;
    int stencilIndex;

    for (int bit0 = 0; bit0 < 2; bit0++) {
      for (int bit1 = 0; bit1 < 2; bit1++) {
        for (int bit2 = 0; bit2 < 2; bit2++) {
          for (int bit3 = 0; bit3 < 2; bit3++) {
            for (int bit4 = 0; bit4 < 2; bit4++) {
              for (int bit5 = 0; bit5 < 2; bit5++) {
                for (int bit6 = 0; bit6 < 2; bit6++) {
                  for (int bit7 = 0; bit7 < 2; bit7++) {
                    // Each set bit adds weight 1 for that neighbour, and the center becomes minus
                    // the count, so relax's update gives the plain mean of the allowed neighbours.
                    // For example, mask 3 gives slots 1 and 2 set to 1 and a center of -2, so the
                    // result is (v0 + v1) / 2.
                    center = 0;
                    weight0 = 0;
                    weight1 = 0;
                    weight2 = 0;
                    weight3 = 0;
                    weight4 = 0;
                    weight5 = 0;
                    weight6 = 0;
                    weight7 = 0;

                    if (bit0 == 1) {
                      weight0 += 1;
                      center += 1;
                    }
                    if (bit1 == 1) {
                      weight1 += 1;
                      center += 1;
                    }
                    if (bit2 == 1) {
                      weight2 += 1;
                      center += 1;
                    }
                    if (bit3 == 1) {
                      weight3 += 1;
                      center += 1;
                    }
                    if (bit4 == 1) {
                      weight4 += 1;
                      center += 1;
                    }
                    if (bit5 == 1) {
                      weight5 += 1;
                      center += 1;
                    }
                    if (bit6 == 1) {
                      weight6 += 1;
                      center += 1;
                    }
                    if (bit7 == 1) {
                      weight7 += 1;
                      center += 1;
                    }
                    stencilIndex = (bit0 * 1) + (bit1 * 2) + (bit2 * 4)
                        + (bit3 * 8) + (bit4 * 16) + (bit5 * 32)
                        + (bit6 * 64) + (bit7 * 128);
                    // Slot 0 holds the center, and slot k+1 holds the weight for neighbour k,
                    // which matches v0..v7 in relax.
                    stencil8[stencilIndex][0] = -1.0f * center;
                    stencil8[stencilIndex][1] = weight0;
                    stencil8[stencilIndex][2] = weight1;
                    stencil8[stencilIndex][3] = weight2;
                    stencil8[stencilIndex][4] = weight3;
                    stencil8[stencilIndex][5] = weight4;
                    stencil8[stencilIndex][6] = weight5;
                    stencil8[stencilIndex][7] = weight6;
                    stencil8[stencilIndex][8] = weight7;
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  // Builds the 12-point stencil for every combination of neighbour bits,
  // scaled by the ratio of the grid spacings.
  public void buildCoefficients12() {
    float weight0;
    float weight1;
    float weight2;
    float weight3;
    float weight4;
    float weight5;
    float weight6;
    float weight7;
    float weight8;
    float weight9;
    float weight10;
    float weight11;
    float weight12;

    int stencilIndex;
    float ratio;
    float ratioSquared;
    float ratioFourth;

    // ratio is dx / dy. Mixed diagonal terms scale by ratio squared, and the terms along the ±1
    // index direction (slots 2, 6, 9 and 11) scale by ratio to the fourth. Terms along the
    // ±paddedColumns direction use weight 1.
    ratio = ((float) dx) / ((float) dy);

    ratioSquared = ratio * ratio;
    ratioFourth = ratio * ratio * ratio * ratio;

    for (int bit0 = 0; bit0 < 2; bit0++) {
      for (int bit1 = 0; bit1 < 2; bit1++) {
        for (int bit2 = 0; bit2 < 2; bit2++) {
          for (int bit3 = 0; bit3 < 2; bit3++) {
            for (int bit4 = 0; bit4 < 2; bit4++) {
              for (int bit5 = 0; bit5 < 2; bit5++) {
                for (int bit6 = 0; bit6 < 2; bit6++) {
                  for (int bit7 = 0; bit7 < 2; bit7++) {
                    for (int bit8 = 0; bit8 < 2; bit8++) {
                      for (int bit9 = 0; bit9 < 2; bit9++) {
                        weight0 = 0.0f;
                        weight1 = 0.0f;
                        weight2 = 0.0f;
                        weight3 = 0.0f;
                        weight4 = 0.0f;
                        weight5 = 0.0f;
                        weight6 = 0.0f;
                        weight7 = 0.0f;
                        weight8 = 0.0f;
                        weight9 = 0.0f;
                        weight10 = 0.0f;
                        weight11 = 0.0f;
                        weight12 = 0.0f;

                        // Each bit adds one small difference term only when its neighbours are
                        // usable. With all ten bits set and dx equal to dy, the row is the
                        // standard 13-point biharmonic stencil: 20 at the center, -8 at the four
                        // direct neighbours, 2 on the diagonals and 1 two steps away.
                        if (bit0 == 1) {
                          weight1 += (2 * ratioSquared);
                          weight2 += (-2 * ratioSquared);
                          weight8 += (-2 * ratioSquared);
                          // Every contribution to weight0 is positive, so the center coefficient
                          // is zero only for mask 0. relax relies on this to skip points that have
                          // no usable terms.
                          weight0 += (2 * ratioSquared);
                        }
                        if (bit1 == 1) {
                          weight2 += (-2 * ratioSquared);
                          weight3 += (2 * ratioSquared);
                          weight4 += (-2 * ratioSquared);
                          weight0 += (2 * ratioSquared);
                        }
                        if (bit2 == 1) {
                          weight8 += (-2 * ratioSquared);
                          weight0 += (2 * ratioSquared);
                          weight6 += (-2 * ratioSquared);
                          weight7 += (2 * ratioSquared);
                        }
                        if (bit3 == 1) {
                          weight0 += (2 * ratioSquared);
                          weight4 += (-2 * ratioSquared);
                          weight6 += (-2 * ratioSquared);
                          weight5 += (2 * ratioSquared);
                        }
                        if (bit4 == 1) {
                          weight2 += (-2 * ratioFourth);
                          weight0 += (4 * ratioFourth);
                          weight6 += (-2 * ratioFourth);
                        }
                        if (bit5 == 1) {
                          weight8 += -2;
                          weight0 += 4;
                          weight4 += -2;
                        }
                        if (bit6 == 1) {
                          weight9 += (1 * ratioFourth);
                          weight2 += (-2 * ratioFourth);
                          weight0 += (1 * ratioFourth);
                        }
                        if (bit7 == 1) {
                          weight10 += 1;
                          weight4 += -2;
                          weight0 += 1;
                        }
                        if (bit8 == 1) {
                          weight11 += (1 * ratioFourth);
                          weight6 += (-2 * ratioFourth);
                          weight0 += (1 * ratioFourth);
                        }
                        if (bit9 == 1) {
                          weight12 += 1;
                          weight8 += -2;
                          weight0 += 1;
                        }

                        stencilIndex = (bit0 * 1) + (bit1 * 2) + (bit2 * 4)
                            + (bit3 * 8) + (bit4 * 16) + (bit5 * 32)
                            + (bit6 * 64) + (bit7 * 128) + (bit8 * 256)
                            + (bit9 * 512);
                        // Slots 1..8 match v0..v7 in relax, slots 9..12 match the reads at +2,
                        // +2*paddedColumns, -2 and -2*paddedColumns, and slot 0 is the center.
                        stencil12[stencilIndex][0] = weight0;
                        stencil12[stencilIndex][1] = weight1;
                        stencil12[stencilIndex][2] = weight2;
                        stencil12[stencilIndex][3] = weight3;
                        stencil12[stencilIndex][4] = weight4;
                        stencil12[stencilIndex][5] = weight5;
                        stencil12[stencilIndex][6] = weight6;
                        stencil12[stencilIndex][7] = weight7;
                        stencil12[stencilIndex][8] = weight8;
                        stencil12[stencilIndex][9] = weight9;
                        stencil12[stencilIndex][10] = weight10;
                        stencil12[stencilIndex][11] = weight11;
                        stencil12[stencilIndex][12] = weight12;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  // For every point, sets one bit for each of the eight neighbour
  // directions that its cell does not have set.
  public boolean buildMask8() {
    short v;

    // Only interior points are filled; padding entries keep mask 0.
    mask8 = new short[paddedColumns * paddedRows];

    for (int h = 1; h <= columns; h++) {
      for (int f = 1; f <= rows; f++) {
        int index = index(h, f);
        v = 0;
        // Bit k is set when the cell does not have edge k, which means neighbour k may be used.
        if (cells[index].hasEdge(0)) {
        } else
          v += 1;
        if (cells[index].hasEdge(1)) {
        } else {
          v += 2;
        }
        if (cells[index].hasEdge(2)) {
        } else
          v += 4;
        if (cells[index].hasEdge(3)) {
        } else
          v += 8;
        if (cells[index].hasEdge(4)) {
        } else
          v += 16;
        if (cells[index].hasEdge(5)) {
        } else
          v += 32;
        if (cells[index].hasEdge(6)) {
        } else
          v += 64;
        if (cells[index].hasEdge(7)) {
        } else
          v += 128;
        mask8[index] = v;
      }
    }
    return true;
  }

  // For every point, builds the 10-bit mask that selects its 12-point
  // stencil from the directions set in its cell and its neighbours' cells.
  public boolean buildMask10() {
    short v;

    mask10 = new short[paddedColumns * paddedRows];

    for (int h = 1; h <= columns; h++) {
      for (int f = 1; f <= rows; f++) {
        int index = index(h, f);
        v = 0;

        // Bits 0..3 allow the four diagonal cross terms, each needing its diagonal and both
        // adjacent direct edges to be clear.
        if (cells[index].hasEdge(0) || cells[index].hasEdge(1)
            || cells[index].hasEdge(7)) {
        } else
          v += 1;

        if (cells[index].hasEdge(1) || cells[index].hasEdge(2)
            || cells[index].hasEdge(3)) {
        } else {
          v += 2;
        }

        if (cells[index].hasEdge(5) || cells[index].hasEdge(6)
            || cells[index].hasEdge(7)) {
        } else
          v += 4;

        if (cells[index].hasEdge(3) || cells[index].hasEdge(4)
            || cells[index].hasEdge(5)) {
        } else
          v += 8;

        // Bits 4 and 5 allow the centered second difference along the ±1 and ±paddedColumns
        // directions, which needs both opposite edges clear.
        if (cells[index].hasEdge(1) || cells[index].hasEdge(5)) {
        } else
          v += 16;

        if (cells[index].hasEdge(3) || cells[index].hasEdge(7)) {
        } else
          v += 32;

        // Bits 6..9 allow one-sided differences that reach two points out. Each also checks the
        // same edge on the neighbour in between, which must be clear before the point two steps
        // away is used.
        if (cells[index].hasEdge(1) || cells[index + 1].hasEdge(1)) {
        } else
          v += 64;

        if (cells[index].hasEdge(3)
            || cells[index + paddedColumns].hasEdge(3)) {
        } else
          v += 128;

        if (cells[index].hasEdge(5) || cells[index - 1].hasEdge(5)) {
        } else
          v += 256;

        if (cells[index].hasEdge(7)
            || cells[index - paddedColumns].hasEdge(7)) {
        } else
          v += 512;

        mask10[index] = v;

      }
    }
    return true;
  }

  // Releases the buffers that are only needed while setting up and
  // relaxing the grid.
  public void clearBuffers() {
    // Keeps values and the stencil tables; after this call, addSample, propagateMarks, the mask
    // builders and relax can no longer run on this grid.
    mask10 = null;
    mask8 = null;
    averageValue = null;
    gradientX = null;
    gradientY = null;
    hitCount = null;
    bandSet = null;
    nearSet = null;
    cells = null;
    visited = null;
  }

  public AdaptiveGrid() {
  }

  // Allocates the per-point sample buffers.
  public void allocateArrays() {
    // New Java arrays start at zero, so every point begins with no hits, zero offset and zero
    // mean.
    gradientX = new byte[paddedColumns * paddedRows];
    gradientY = new byte[paddedColumns * paddedRows];
    hitCount = new byte[paddedColumns * paddedRows];
    averageValue = new float[paddedColumns * paddedRows];
  }

  /**
   * AdaptiveGrid -- constructs an empty grid that uses the unset value of the
   * given grid.
   */
  public AdaptiveGrid(LevelSetGrid source) {
    // Only unsetValue is taken; the geometry stays unset until initFromArray or copyFrom fills it.
    unsetValue = source.unsetValue;
  }

  /**
   * setIterations -- set the maximum number of relaxation iterations.
   */
  public void setIterations(int its) {
    // Upper bound on relax's outer loop; zero or less means relax makes no sweeps.
    iterations = its;
  }

  /**
   * setRelaxation -- set the weight kept on the current value when blending
   * in interpolated values; half of the given value is used.
   */
  public void setRelaxation(float r) {
    // For example, r = 0.8 stores 0.4, so relax sets a visited point to 0.6 * interpolated + 0.4 *
    // current.
    relaxation = .5f * r;
  }

  /**
   * relax -- sweeps the grid in four directions per iteration, updating each
   * point from its stencil and blending in the value interpolated from the
   * samples at visited points. Stops after the set number of iterations, or
   * once the largest change of an iteration is small compared to the range
   * of values seen in the first iteration.
   */
  public void relax() {
    int v, f;
    int initalLooper;
    int endLooper;
    int topBottomIncrement = 0;

    int initalLooper2;
    int endLooper2;
    int rightLeftIncrement2 = 0;
    short mval10, mval8;
    float newf, newf2;
    int swept;
    float maxChange;

    initalLooper = 1;
    endLooper = rows;
    initalLooper2 = 1;
    endLooper2 = columns;

    // A grid with no columns or no rows has nothing to relax.
    if ((columns < initalLooper2) || (rows < initalLooper)) {
      return;
    }

    float lowestValue = 0.0f;
    float highestValue = 0.0f;
    // The value range is measured only during the first iteration and is then used as the scale
    // for the convergence test in every iteration.
    for (int count = 1; count <= iterations; count++) {
      maxChange = 0.0f;
      if (count == 1) {
        lowestValue = 1e30f;
        highestValue = -1e30f;
      }
      // Each sweep ends one step past the last point (at 0 or n+1), because the loops test with !=
      // instead of < or >.
      for (swept = 1; swept <= 4; swept++) {
        if (swept == 1) {
          // right-to-left, top-to-bottom
          initalLooper2 = columns;
          endLooper2 = 0;
          rightLeftIncrement2 = -1;
          initalLooper = 1;
          endLooper = rows + 1;
          topBottomIncrement = 1;
        } else if (swept == 2) {
          // left-to-right, bottom-to-top.
          initalLooper2 = 1;
          endLooper2 = columns + 1;
          rightLeftIncrement2 = 1;
          initalLooper = rows;
          endLooper = 0;
          topBottomIncrement = -1;
        } else if (swept == 3) {
          // left-to-right, top-to-bottom
          initalLooper2 = 1;
          endLooper2 = columns + 1;
          rightLeftIncrement2 = 1;
          initalLooper = 1;
          endLooper = rows + 1;
          topBottomIncrement = 1;
        } else if (swept == 4) {
          // right-to-left, bottom-to-top
          initalLooper2 = columns;
          endLooper2 = 0;
          rightLeftIncrement2 = -1;
          initalLooper = rows;
          endLooper = 0;
          topBottomIncrement = -1;
        }
        if (swept == 1) {
          parent.log(logMessages[0] + count);
        }
        for (v = initalLooper; v != endLooper; v += topBottomIncrement) {
          for (f = initalLooper2; f != endLooper2; f += rightLeftIncrement2) {
            int index;

            index = index(f, v);
            mval10 = mask10[index];
            // Mask 0 is the only mask with a zero center, so points with no usable terms keep
            // their value in this step.
            if (stencil12[mval10][0] != 0) {
              // Use the stencil coefficients, but only
              // if the center coefficient is defined.
              float v0, v1, v2, v3, v4, v5, v6, v7;
              float v9, v10, v11, v12;

              // Reads reach two points beyond the current one in each axis direction, so the
              // padded arrays must extend at least two points past the interior.
              v0 = values[index - paddedColumns + 1];
              v1 = values[index + 1];
              v2 = values[index + paddedColumns + 1];
              v3 = values[index + paddedColumns];
              v4 = values[index + paddedColumns - 1];
              v5 = values[index - 1];
              v6 = values[index - paddedColumns - 1];
              v7 = values[index - paddedColumns];
              v9 = values[index + 2];
              v10 = values[index + 2 * paddedColumns];
              v11 = values[index - 2];
              v12 = values[index - 2 * paddedColumns];

              // Solves center * c + sum(w * v) = 0 for c, which gives the value that zeroes the
              // stencil.
              newf = -1 * (stencil12[mval10][1] * v0
                  + stencil12[mval10][2] * v1 + stencil12[mval10][3] * v2
                  + stencil12[mval10][4] * v3 + stencil12[mval10][5] * v4
                  + stencil12[mval10][6] * v5 + stencil12[mval10][7] * v6
                  + stencil12[mval10][8] * v7 + stencil12[mval10][9] * v9
                  + stencil12[mval10][10] * v10
                  + stencil12[mval10][11] * v11
                  + stencil12[mval10][12] * v12)
                  / stencil12[mval10][0];

              // Where the center coefficient is small, blend in the
              // first-order stencil.
              if (Math.abs(stencil12[mval10][0]) < 5) {
                mval8 = mask8[index];
                newf2 = -1 * (stencil8[mval8][1] * v0 + stencil8[mval8][2]
                    * v1 + stencil8[mval8][3] * v2 + stencil8[mval8][4]
                    * v3 + stencil8[mval8][5] * v4 + stencil8[mval8][6]
                    * v5 + stencil8[mval8][7] * v6 + stencil8[mval8][8]
                    * v7)
                    / stencil8[mval8][0];
                // The two estimates are averaged unless the 12-point result equals unsetValue, in
                // which case the 8-point result is used alone.
                if (newf != unsetValue) {
                  newf = (newf + newf2) / 2;
                } else {
                  newf = newf2;
                }
              }

              // maxChange is measured against the computed target, before the 1.3 factor is
              // applied.
              if (Math.abs(values[index] - newf) > maxChange)
                maxChange = Math.abs(values[index] - newf);
              // Overshoots the target by 30% to speed convergence. For example, a value of 1 with
              // a target of 2 becomes 2.3.
              values[index] = values[index] + 1.3f
                  * (newf - values[index]);
              if (count == 1) {
                if (values[index] > highestValue) {
                  highestValue = values[index];
                }
                if (values[index] < lowestValue)
                  lowestValue = values[index];
              }
            }

            // Sampled points are then pulled towards the value interpolated at their mean sample
            // offset. Neighbours across an edge are passed as unsetValue, so interpolateValue
            // fills them in.
            if (visited[index] == true && stencil12[mval10][0] != 0) {
              float v0, v1, v2, v3, v4, v5, v6, v7;
              double gx, gy, average;

              v0 = unsetValue;
              v1 = unsetValue;
              v2 = unsetValue;
              v3 = unsetValue;
              v4 = unsetValue;
              v5 = unsetValue;
              v6 = unsetValue;
              v7 = unsetValue;

              // Reverses the 128 scaling from addSample, which gives offsets within about ±0.495.
              gx = (gradientX[index]);
              gy = (gradientY[index]);

              gx /= 128.0;
              gy /= 128.0;
              average = averageValue[index];

              if (!cells[index].hasEdge(0))
                v0 = values[index - paddedColumns + 1];
              if (!cells[index].hasEdge(1))
                v1 = values[index + 1];
              if (!cells[index].hasEdge(2))
                v2 = values[index + paddedColumns + 1];
              if (!cells[index].hasEdge(3))
                v3 = values[index + paddedColumns];
              if (!cells[index].hasEdge(4))
                v4 = values[index + paddedColumns - 1];
              if (!cells[index].hasEdge(5))
                v5 = values[index - 1];
              if (!cells[index].hasEdge(6))
                v6 = values[index - paddedColumns - 1];
              if (!cells[index].hasEdge(7))
                v7 = values[index - paddedColumns];

              newf = interpolateValue(v0, v1,
                  v2, v3, v4, v5,
                  v6, v7, (float) gx, (float) gy,
                  (float) average);
              // Keeps the relaxation share of the current value; an unsetValue result leaves the
              // point unchanged.
              if (newf != unsetValue) {
                values[index] = (1 - relaxation) * newf + relaxation
                    * values[index];
              }
            }
          }
        }
      }
      // Stops once the largest change is under 0.1% of the first iteration's range. For example, a
      // range of 0..10 gives a threshold of 0.01. If the first iteration changed no point, the
      // range stays at -2e30, no change can pass the test, and all iterations run.
      if (maxChange < 0.001 * (highestValue - lowestValue)) {
        return;
      }
    }
  }

  static public void main2(String[] args) {
    // Calls blendWeights on fixed numbers and fills the 12-point table; the blended result is not
    // used.
    AdaptiveGrid grid = new AdaptiveGrid();
    grid.blendWeights(100.0f, 100.0f, 100.0f, 100.0f, -100.0f, 0.5f, 0.5f);
    grid.buildCoefficients12();
  }

  // Mirrors the neighbours so that the offset lies in the positive quadrant,
  // then interpolates from the four neighbours that surround it.
  public float interpolateValue(float v0, float v1, float v2, float v3,
      float v4, float v5, float v6, float v7, float x, float y, float avg) {
    float swapf;
    // Mirrors the eight neighbours so the offset lands in the x > 0, y > 0 quadrant, negating
    // whichever offset parts were not positive. Points on an axis fall into the branch written for
    // them, for example x = 0 with y > 0 takes the third branch.
    if (x > 0 && y <= 0) {
      // swap 0,6; 1,5; 2,4; negate y
      swapf = v0;
      v0 = v6;
      v6 = swapf;
      swapf = v1;
      v1 = v5;
      v5 = swapf;
      swapf = v2;
      v2 = v4;
      v4 = swapf;
      y = -y;
    } else if (x <= 0 && y <= 0) {
      // swap 0,4; 1,5; 2,6; 3,7; negate x and y
      swapf = v0;
      v0 = v4;
      v4 = swapf;
      swapf = v1;
      v1 = v5;
      v5 = swapf;
      swapf = v2;
      v2 = v6;
      v6 = swapf;
      swapf = v3;
      v3 = v7;
      v7 = swapf;
      x = -x;
      y = -y;
    } else if (x <= 0 && y >= 0) {
      // swap 0,2; 3,7; 4,6; negate x
      swapf = v0;
      v0 = v2;
      v2 = swapf;
      swapf = v3;
      v3 = v7;
      v7 = swapf;
      swapf = v4;
      v4 = v6;
      v6 = swapf;
      x = -x;
    }
    // The four neighbours used are v0, v7, v5 and v4, passed to blendWeights in that order.
    if (v0 != unsetValue && v7 != unsetValue && v5 != unsetValue
        & v4 != unsetValue) {
      return blendWeights(v0, v7, v5, v4, avg, x, y);
    } else {
      int count = 0;
      float average = 0;

      // Fill missing neighbours with the average of the known ones.
      if (v0 != unsetValue) {
        average += v0;
        count++;
      }
      if (v4 != unsetValue) {
        average += v4;
        count++;
      }
      if (v5 != unsetValue) {
        average += v5;
        count++;
      }
      if (v7 != unsetValue) {
        average += v7;
        count++;
      }
      // For example, v0 = 2 and v5 = 4 with the other two unset gives a mean of 3, which fills v7
      // and v4. With all four unset, the sample mean avg is returned.
      if (count > 0) {
        average = average / count;
        if (v0 == unsetValue)
          v0 = average;
        if (v4 == unsetValue)
          v4 = average;
        if (v5 == unsetValue)
          v5 = average;
        if (v7 == unsetValue)
          v7 = average;
        return blendWeights(v0, v7, v5, v4, avg, x, y);
      } else {
        return avg;
      }
    }
  }

  // Interpolates the value at offset (x, y) from four neighbour values and
  // the center value.
  public float blendWeights(float v0, float v1, float v2, float v3,
      float center, float x, float y) {
    float vout;

    // The weights always sum to the denominator, so four equal neighbours and an equal center
    // return that same value. At x = y = 0 the result is exactly center. For x and y in 0..0.5 the
    // denominator is at least 1. For example, x = 0.5 and y = 0 give -0.375 v3 + 0.125 v1 + 0.375
    // v2 + center, all over 1.125.
    vout = (-v0 * (y + y * y) / 2 - v3 * (x + x * x) / 2 + v1
        * (x + y - x * x + y * y) / 2 + v2 * (x + y + x * x - y * y) / 2 + center)
        / (1 + x / 2 + y / 2 - x * x / 2 - y * y / 2);
    return vout;
  }

  // Logs which points around (x, y) are visited.
  public void dumpNeighborhood(int x, int y) {
    int xPlus2, xPlus1YMinus1, xPlus1, xPlus1YPlus1, yMinus2, yMinus1, center, yPlus1, yPlus2, xMinus1YMinus1, xMinus1, xMinus1YPlus1, xMinus2;
    NumberFormat o;
    xPlus2 = 0;
    xPlus1YMinus1 = 0;
    xPlus1 = 0;
    xPlus1YPlus1 = 0;
    yMinus2 = 0;
    yMinus1 = 0;
    center = 0;
    yPlus1 = 0;
    yPlus2 = 0;
    xMinus1YMinus1 = 0;
    xMinus1 = 0;
    xMinus1YPlus1 = 0;
    xMinus2 = 0;
    // Flags are 1 for visited and 0 otherwise, covering the same 13 points as the 12-point
    // stencil; the reads reach two points out, so (x, y) must be at least two points from the
    // array's edge.
    if (visited[index(x + 2, y)])
      xPlus2 = 1;
    if (visited[index(x + 1, y - 1)])
      xPlus1YMinus1 = 1;
    if (visited[index(x + 1, y)])
      xPlus1 = 1;
    if (visited[index(x + 1, y + 1)])
      xPlus1YPlus1 = 1;
    if (visited[index(x, y - 2)])
      yMinus2 = 1;
    if (visited[index(x, y - 1)])
      yMinus1 = 1;
    if (visited[index(x, y)])
      center = 1;
    if (visited[index(x, y + 1)])
      yPlus1 = 1;
    if (visited[index(x, y + 2)])
      yPlus2 = 1;
    if (visited[index(x - 1, y - 1)])
      xMinus1YMinus1 = 1;
    if (visited[index(x - 1, y)])
      xMinus1 = 1;
    if (visited[index(x - 1, y + 1)])
      xMinus1YPlus1 = 1;
    if (visited[index(x - 2, y)])
      xMinus2 = 1;
    o = NumberFormat.getInstance();
    o.setMinimumIntegerDigits(1);
    o.setMinimumFractionDigits(3);
    o.setMaximumFractionDigits(3);
    NumberFormat o2 = NumberFormat.getInstance();
    o2.setMinimumIntegerDigits(2);
    o2.setMinimumFractionDigits(0);
    o2.setMaximumFractionDigits(0);
    String line0 = (logMessages[1] + (y - 2) + logMessages[6] + (y - 1)
        + logMessages[4] + (y) + logMessages[4] + (y + 1) + logMessages[6] + (y + 2));
    String line1 = (logMessages[3] + o2.format(x + 2) + logMessages[9] + o2
        .format(xPlus2));
    String line2 = (logMessages[3] + o2.format(x + 1) + logMessages[20]
        + o2.format(xPlus1YMinus1) + " " + o2.format(xPlus1) + " "
        + o2.format(xPlus1YPlus1));
    String line3 = (logMessages[3] + o2.format(x) + logMessages[8]
        + o2.format(yMinus2) + " " + o2.format(yMinus1) + " "
        + o2.format(center) + " " + o2.format(yPlus1) + " "
        + o2.format(yPlus2));
    String line4 = (logMessages[3] + o2.format(x - 1) + logMessages[20]
        + o2.format(xMinus1YMinus1) + " " + o2.format(xMinus1) + " "
        + o2.format(xMinus1YPlus1));
    String line5 = (logMessages[3] + o2.format(x - 2) + logMessages[9]
        + o2.format(xMinus2) + "\n");
    parent.log(logMessages[21]);
    parent.log(line0);
    parent.log(line1);
    parent.log(line2);
    parent.log(line3);
    parent.log(line4);
    parent.log(line5);
    // Pairs with the callCount update in split.
    if (callCount != 0) {
      Logger2.messageCount++;
    }
  }

  // Logs the 12-point stencil with the given index laid out around (x, y).
  public void dumpCoefficients(int x, int y, int index) {
    NumberFormat o;
    o = NumberFormat.getInstance();
    o.setMinimumIntegerDigits(1);
    o.setMinimumFractionDigits(3);
    o.setMaximumFractionDigits(3);
    NumberFormat o2 = NumberFormat.getInstance();
    o2.setMinimumIntegerDigits(2);
    o2.setMinimumFractionDigits(0);
    o2.setMaximumFractionDigits(0);
    String line0 = (logMessages[1] + (y - 2) + logMessages[6] + (y - 1)
        + logMessages[4] + (y) + logMessages[4] + (y + 1) + logMessages[6] + (y + 2));
    // The layout matches the slots relax reads: slot 9 at x+2; slots 1, 2, 3 on row x+1; slots 12,
    // 8, 0, 4, 10 across row x; slots 7, 6, 5 on row x-1; and slot 11 at x-2.
    String line1 = (logMessages[3] + o2.format(x + 2) + logMessages[5] + o
        .format(stencil12[index][9]));
    String line2 = (logMessages[3] + o2.format(x + 1) + logMessages[9] + o
        .format(stencil12[index][1])
        + " " + o.format(stencil12[index][2]) + " " + o.format(stencil12[index][3]));
    String line3 = (logMessages[3] + o2.format(x) + logMessages[8] + o
        .format(stencil12[index][12])
        + " " + o.format(stencil12[index][8]) + " " + o.format(stencil12[index][0])
        + " " + o.format(stencil12[index][4]) + " " + o.format(stencil12[index][10]));
    String line4 = (logMessages[3] + o2.format(x - 1) + logMessages[9] + o
        .format(stencil12[index][7])
        + " " + o.format(stencil12[index][6]) + " " + o.format(stencil12[index][5]));
    String line5 = (logMessages[3] + o2.format(x - 2) + logMessages[7] + o
        .format(stencil12[index][11]) + "\n");
    parent.log(logMessages[2] + index);
    parent.log(line0);
    parent.log(line1);
    parent.log(line2);
    parent.log(line3);
    parent.log(line4);
    parent.log(line5);
  }

  // Logs the visited flags around (x, y).
  public void dumpState(int x, int y) {

    String line0 = (logMessages[1] + (y - 2) + logMessages[6] + (y - 1)
        + logMessages[4] + (y) + logMessages[4] + (y + 1) + logMessages[6] + (y + 2));
    // Writes the visited flags as true/false in the same five-row layout as dumpNeighborhood.
    String line1 = (logMessages[3] + (x + 2) + logMessages[12] + visited[index(
        x + 2, y)]);
    String line2 = (logMessages[3] + (x + 1) + logMessages[10]
        + visited[index(x + 1, y - 1)] + " " + visited[index(x + 1, y)] + " " + visited[index(
        x + 1, y + 1)]);
    String line3 = (logMessages[3] + x + visited[index(x, y - 2)] + " "
        + visited[index(x, y - 1)] + " " + visited[index(x, y)] + " "
        + visited[index(x, y + 1)] + " " + visited[index(x, y + 2)]);
    String line4 = (logMessages[3] + (x - 1) + logMessages[10]
        + visited[index(x - 1, y - 1)] + " " + visited[index(x - 1, y)]
        + " " + visited[index(x - 1, y + 1)]);
    String line5 = (logMessages[3] + (x - 2) + logMessages[11]
        + visited[index(x - 2, y)]);
    parent.log(logMessages[13]);
    parent.log(line0);
    parent.log(line1);
    parent.log(line2);
    parent.log(line3);
    parent.log(line4);
    parent.log(line5);
  }

}
