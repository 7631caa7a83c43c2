/*
 * Holds a scalar grid as a float array padded by two margin slots on each side, with a MeshCell
 * per slot whose numbered edges block steps to the eight neighbouring nodes. It can also move the
 * grid row by row through a temporary file of Java-serialized arrays. The in-memory init methods
 * build values and border fences, markContour blocks edges that Trend segments cross, and
 * sweepDistances, refine and the crop methods derive filled, finer or smaller grids. The streaming
 * methods share spillIn, spillOut, readIndex and writeCount, so the order of calls matters.
 * Logging goes through parent, and the static stopFlag, read on entry, cuts most loops short after
 * one pass.
 */
package com.grid.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Fields are public and are changed both by callers and by the methods below. values, cells and
 * visited must each hold paddedColumns*paddedRows slots for index() to address them.
 */
public class LevelSetGrid {
    
    /**
     * Receiver for log and error text. Most error, statistics and sweep paths call it without a
     * null check, so setContext must run before them or a NullPointerException follows.
     */
    public Logger2 parent = null;
    boolean halted = false;    
    /**
     * Interior size. Interior nodes use 1-based (col,row) with col in 1..columns and row in
     * 1..rows, while values and cells hold (columns+4)*(rows+4) slots.
     */
    public int columns, rows;  
    /**
     * Set to columns+4 and rows+4 by the init methods. paddedColumns is the row stride behind
     * index() and behind every neighbour offset such as +1, +paddedColumns or -paddedColumns+1.
     */
    public int paddedColumns, paddedRows;  
    
    /**
     * Geometry, in the order the spill header stores it (slots 2 to 7). markContour and
     * cropToBounds place row r at xMin+(r-1)*dx and column c at yMin+(c-1)*dy. cropToBounds treats
     * yMax as the coordinate of the last row and xMax as that of the last column.
     */
    public double xMin = 0.0;  
    public double yMax = 0.0;  
    public double dx = 0.0;    
    public double yMin = 0.0;  
    public double xMax = 0.0;  
    public double dy = 0.0;    
    
    /**
     * Sentinel for missing nodes, compared with == and != wherever it is tested. The init methods
     * overwrite this default.
     */
    public float unsetValue = 1.0e30f;  
    /**
     * Padded node values, laid out by index(). It is null while the grid lives only in the spill
     * file, and isSpilled() relies on that.
     */
    public float[] values = null; 
    
    /**
     * Filled by computeDistances: bandSet marks interior nodes whose relaxed distance is below 2,
     * and nearSet those below 1.
     */
    public boolean bandSet[] = null;
    public boolean nearSet[] = null;
    
    /**
     * One MeshCell per padded slot. Edge k of a node refers to one neighbour: 0 (+1 col,-1 row), 1
     * (+1 col), 2 (+1 col,+1 row), 3 (+1 row), 4 (-1 col,+1 row), 5 (-1 col), 6 (-1 col,-1 row), 7
     * (-1 row). Marks are set in pairs, edge k on one node and edge (k+4) mod 8 on the neighbour
     * it points to. Sweeps and interpolation skip a neighbour whose edge is set.
     */
    public MeshCell[] cells;
    /**
     * When true, every float[] row in the spill file is followed by a MeshCell[] row, and readers
     * must consume both. spillToDisk sets it when cells exist; loadFromDisk, writeColumn and
     * appendColumn clear it.
     */
    public boolean hasCells = false;
    /**
     * Per-slot flags, reset to false by initCells, initFromArray, initUniform and loadValues.
     */
    public boolean visited[];
    /**
     * Segment source given to markContour. refine, cropToGrid and cropToBounds pass it on to the
     * grids they build.
     */
    public Trend contour = null;
    public Trend boundary = null;
        
    /**
     * Number of rows readNextColumn has already handed out in the current pass. In spill mode, 0
     * means the header has not been read yet; in memory mode it is the 0-based row to copy next.
     */
    int readIndex = 0;  
    /**
     * Rows written through writeColumn or appendColumn. appendColumn starts a new file when it is
     * 0, and both methods switch the file to reading when it equals rows.
     */
    int writeCount = 0;
    
    /**
     * Stored in header slots 8 to 11 and copied to grids built from this one. refine maps each
     * nonzero offset o to 2*o-1.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int offsetZ = 0;
    public int offsetW = 0;
    /**
     * Shared by every instance. Most methods copy it into a local _w on entry, so a change made
     * during a call only takes effect on the next call.
     */
    public static boolean stopFlag;
    
    /**
     * Stored by setContext and passed on to derived grids. Temporary files themselves are created
     * through the static TempFileManager.createTempFile.
     */
    public TempFileManager tempStore = null;
    public String label = null;
    
    /**
     * Temporary file holding a header array followed by one serialized float[] per row, plus a
     * MeshCell[] per row when hasCells. Each path that creates it registers deleteOnExit.
     */
    public File spillFile = null;
    ObjectOutputStream spillOut = null;
    /**
     * Reader positioned on spillFile. The readers rewind it by closing and reopening the file,
     * since ObjectInputStream cannot seek.
     */
    public ObjectInputStream spillIn = null;

    /**
     * Log texts, prefixes and number-format patterns, looked up by index throughout the class.
     */
    private static final String[] messages;

    //  Message texts are stored encoded and decoded once at class load.
    //
    static {
        // Each entry passes through decode once, when the class loads.
        String[] encoded = {
            "", "", "", "fb4q)", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
        };
        messages = new String[encoded.length];
        for ( int i = 0; i < encoded.length; i++ ) {
            messages[i] = decode(encoded[i]);
        }
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 from a fixed cycle of five
     * values. Applying XOR with the same key twice restores the input, so one routine serves both
     * directions. The result is interned.
     */
    private static String decode( String text )
    {
        char[] chars = text.toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Copies the four offsets that spill headers and derived grids carry; no other state changes.
     */
    public void setOffset(int X, int Y, int Z, int W) {
        offsetX = X;
        offsetY = Y;
        offsetZ = Z;
        offsetW = W;
    }

    /**
     * Moves the in-memory grid to a fresh temporary file. It closes any open streams, deletes the
     * old file, writes the header and every interior row, then drops values and cells and opens
     * spillIn at the start of the file. Failures while creating or writing the file are logged and
     * rethrown; a failure to reopen it for reading is only logged.
     */
    public void spillToDisk( ) throws IOException
    {
        boolean _w = stopFlag;
        // Header layout shared by every writer and reader: columns, rows, xMin, yMax, dx, yMin,
        // xMax, dy, then offsets X, Y, Z, W. Readers load it only to step past it, and sizes come
        // from the fields.
        double[] header = new double[12];
        header [0] = columns;
        header [1] = rows;
        header [2] = xMin;
        header [3] = yMax;
        header [4] = dx;
        header [5] = yMin;
        header [6] = xMax;
        header [7] = dy;
        header [8] = offsetX;
        header [9] = offsetY;
        header [10] = offsetZ;
        header [11] = offsetW;
        
        // Both streams are closed before the file is deleted and replaced, so neither still refers
        // to the old file.
        if ( spillOut != null || spillIn != null ) {
            try {
                if ( spillOut != null ) {
                    spillOut.close( );
                }
                spillOut = null;
                if ( spillIn != null ) {
                    spillIn.close( );
                }
                spillIn = null;
            }
            catch ( IOException ex ) {
                parent.logError( messages [8] + ex );
            }
        }
        try {
            if ( spillFile != null ) {
                spillFile.delete( );
            }
            spillFile = null;
            spillFile = TempFileManager.createTempFile( messages [3], messages [5] );
            spillFile.deleteOnExit( );
            spillOut = new ObjectOutputStream( 
                    new FileOutputStream(spillFile));
        }
        catch(IOException ex) {
            parent.logError(messages [4] + ex );
            throw ex;
        }
        try {
            spillOut.writeObject(header);
            float[] f = null;
            MeshCell[] c = null;
            // hasCells is fixed before the loop because readers use it to decide whether each row
            // is followed by a MeshCell[].
            if(cells != null) {
                hasCells = true;
            }
            
            for (int c_y=1; c_y <= rows; c_y++) {
                // A new array is needed for each row. ObjectOutputStream writes an object it has
                // already written as a back-reference, so reusing one array would read back the
                // first row's contents for later rows.
                f = new float[columns];
                c = new MeshCell[columns];
                // Copies the interior of row c_y, which starts at index(1,c_y) and runs for
                // columns slots; the margins are not written.
                System.arraycopy(values, index(1,c_y), 
                        f, 0, columns);
                if(hasCells) {
                    System.arraycopy(cells, index(1,c_y), 
                            c, 0, columns);
                }
                spillOut.writeObject(f);
                if(hasCells) {
                    spillOut.writeObject(c);
                }
                // Integer division makes this true only on multiples of 20: 40/20*20 is 40, but
                // 41/20*20 is also 40, which differs from 41. reset drops the stream's table of
                // written objects so it does not keep every row in memory.
                if(c_y/20*20 == c_y){
                    spillOut.reset( );
                    spillOut.flush( );
                }
                f = null;
                c = null;
                if(_w == true) 
                {
                    break;
                }
            }
            // The final reset and flush push out the last partial block of rows before closing.
            spillOut.reset( );
            spillOut.flush( );
            spillOut.close( );
        }
        catch(IOException ex ) {
            parent.logError( messages [7] + ex );
            throw ex;
        }        
        // Reopens the finished file for reading. Without spillIn the data could not be reached
        // once values is dropped below.
        if(spillIn == null ) {
            try {
                FileInputStream fileIn = new FileInputStream(spillFile);
                spillIn = new ObjectInputStream(fileIn);
            }
            catch ( IOException ex ) {
                parent.logError( messages [2] + ex );
            }
        }
        values = null;
        cells = null;
        // values was just set to null, so this logs exactly when reopening failed and the grid is
        // held nowhere readable.
        if ( values == null && spillIn == null ) {
            parent.logError( messages [6] + spillFile + messages [1] + spillIn );
        }
    }

    /**
     * Reads the spill file back into freshly allocated values (and cells when hasCells), using the
     * current columns, rows and padded sizes. It logs and throws RuntimeException when values is
     * already present or spillIn is closed. Read errors are caught and logged, and every call that
     * does not throw returns true.
     */
    public boolean loadFromDisk( ) throws IOException, RuntimeException
    {
        boolean _w = stopFlag;
        MeshCell c[] = null;
        if (values != null) {
            parent.logError( messages [52] );
            throw new RuntimeException( );
        }
        if (spillIn == null) {
            parent.logError( messages [51] );
            throw new RuntimeException( );
        }
        if (spillIn != null) {
            try {
                // The header is read only to move past it.
                double[] header = (double[])spillIn.readObject( );
                
                // Every slot starts as unsetValue, so the margins read as unset after loading,
                // unlike initFromArray, which leaves them at 0.
                values = new float[paddedColumns*paddedRows];
                for ( int i=0; i < paddedColumns*paddedRows; i++) {
                    values[i] = unsetValue;
                    if(_w == true) 
                    {
                        break;
                    }
                }
                if(hasCells) {
                    cells = new MeshCell[paddedColumns*paddedRows];
                }
                for ( int c_i=1; c_i <= rows; c_i++) {
                    // Each stored row holds columns values and lands at index(1,c_i), the first
                    // interior slot of that row.
                    System.arraycopy((float[])spillIn.readObject( ), 0, values, 
                            index(1,c_i), columns);
                    if(hasCells){
                        c = (MeshCell[])spillIn.readObject( );
                        for(int c_j=1; c_j <= columns; c_j++) {
                            // The stored MeshCell[] row is unpadded, so its entry c_j-1 goes to
                            // index(c_j,c_i).
                            cells[index(c_j,c_i)] = c[c_j-1];
                            if(_w==true) 
                            {
                                break;
                            }
                        }
                    }
                    if(_w == true) 
                    {
                        break;
                    }
                }
                hasCells = false;
                // Closing here and reopening below leaves spillIn at the start of the file, so
                // later streaming readers begin with the header again.
                spillIn.close( );
                spillIn = null;
            }
            catch( Exception ex ) {
                parent.logError(messages [50] + ex );
            }
        }
        try {
            FileInputStream fileIn = new FileInputStream(spillFile);
            spillIn = new ObjectInputStream(fileIn);
        }
        catch ( IOException ex ) {
            parent.logError(messages [49] + ex );
        }
        return true;
    }
    
    /**
     * Returns the next row of columns values. In spill mode it reads from spillIn, skipping the
     * header on the first call of a pass and the MeshCell[] row when hasCells. After the last row
     * it reopens the file and resets readIndex, so rows calls make one full cycle. In memory mode
     * it copies row readIndex+1 and increments readIndex without wrapping. On a read error it logs
     * and returns f, which is null unless the float row itself was read.
     */
    public float[] readNextColumn( )
    {
        float f[] = null;
        MeshCell c[] = null;
        
        if ( values == null && spillIn != null )
        {
            try {
                if ( readIndex == 0 ) {
                    double[] header = (double[])spillIn.readObject( );
                    f = (float[])spillIn.readObject( );
                    if(hasCells){
                        c = (MeshCell[])spillIn.readObject( );
                    }
                    readIndex = 1;
                }
                else {
                    f = (float[])spillIn.readObject();
                    if(hasCells){
                        c = (MeshCell[])spillIn.readObject( );
                    }
                    readIndex++;
                }
                // Example with rows = 3: the calls return rows 1, 2 and 3. The third leaves
                // readIndex at 3, which is not below rows, so the file is reopened and readIndex
                // goes back to 0.
                if ( readIndex < rows ) {
                    return f;
                }
                else {
                    spillIn.close();
                    FileInputStream fileIn = new FileInputStream(spillFile);
                    spillIn = new ObjectInputStream(fileIn);
                    readIndex = 0;
                    return f;
                }
            }
            catch( Exception ex ) {
                parent.logError( messages [27] + ex );
                return f;
            }
        }
        else {
            float[] out = new float[columns];
            // index(1,readIndex+1) is the first interior slot of the 1-based row being copied.
            int offset = index(1,readIndex+1);
            System.arraycopy(values,offset,out,0,columns);
            readIndex++;
            return out;
        }        
    }

    /**
     * Appends one row to spillOut, which initSpill must already have opened with the header
     * written. When writeCount reaches rows it closes the writer and opens spillIn, making the
     * grid readable through readNextColumn. Each call also drops values and clears hasCells. Write
     * errors are logged, not thrown, and the method returns true.
     */
    public boolean writeColumn( float[] out ) throws IOException
    {
        try {
            spillOut.writeObject(out);
            // Resetting after every write lets callers reuse one array for all rows, as the crop
            // methods do. Without it, later writes of that array would be back-references to its
            // first contents.
            spillOut.reset();
            spillOut.flush( );
            writeCount++;
            if(writeCount/20*20 == writeCount){
                spillOut.reset( );
                spillOut.flush( );
            }
        }
        catch(IOException ex) {
            parent.logError( messages [10] + ex );
        }
        // Example with rows = 4: the fourth call closes the writer and sets spillOut to null, so
        // the file holds exactly rows rows.
        if(writeCount == rows) {
            try {
                spillOut.reset( );
                spillOut.flush( );
                spillOut.close();
                spillOut = null;
                FileInputStream fileIn = new FileInputStream(spillFile);
                spillIn = new ObjectInputStream(fileIn);
            }
            catch(IOException ex ) {
                parent.logError(messages [54] + ex );
            }
        }
        hasCells = false;
        values = null;
        return true;
    }

    /**
     * Works like writeColumn, but creates the file itself. On the first call (writeCount 0) it
     * closes and deletes any existing spill file, creates a new one and writes the header from the
     * current fields. It resets the stream only every 20 rows and after the last row, so each call
     * within a block needs a distinct array; a reused array would be written as a back-reference.
     * Errors are logged, not thrown.
     */
    public boolean appendColumn( float[] out ) throws IOException
    {
        if(writeCount == 0) {
            if(spillOut != null ) {
                try {
                    spillOut.close( );
                    spillOut = null;
                    if ( spillIn != null ) {
                        spillIn.close( );
                    }
                    spillIn = null;
                    spillFile.delete( );
                    spillFile = null;
                }
                catch ( IOException ex ) {
                    parent.logError( messages [11] + ex );
                }
            }
            try {
                spillFile = TempFileManager.createTempFile( messages [3], messages [5] );
                spillFile.deleteOnExit( );
                spillOut = new ObjectOutputStream( 
                        new FileOutputStream(spillFile));
                double[] header = new double[12];
                header [0] = columns;
                header [1] = rows;
                header [2] = xMin;
                header [3] = yMax;
                header [4] = dx;
                header [5] = yMin;
                header [6] = xMax;
                header [7] = dy;
                header [8] = offsetX;
                header [9] = offsetY;
                header [10] = offsetZ;
                header [11] = offsetW;
                spillOut.writeObject(header);
            }
            catch(IOException ex) {
                parent.logError(messages [8] + ex );
            }
        }
        try {
            spillOut.writeObject(out);
            writeCount++;
            // True at rows 20, 40 and so on, and at the final row. With rows = 45, for instance,
            // the stream is reset after rows 20, 40 and 45.
            if(writeCount/20*20 == writeCount || writeCount == rows){
                spillOut.reset( );
                spillOut.flush( );
            }
        }
        catch(IOException ex) {
            parent.logError( messages [10] + ex );
        }
        // After the last row the file is switched to reading, as in writeColumn.
        if(writeCount == rows) {
            try {
                spillOut.reset( );
                spillOut.flush( );
                spillOut.close();
                spillOut = null;
                FileInputStream fileIn = new FileInputStream(spillFile);
                spillIn = new ObjectInputStream(fileIn);
            }
            catch(IOException ex ) {
                parent.logError(messages [9] + ex );
            }
        }
        hasCells = false;
        values = null;
        return true;
    }
    
    /**
     * True only when values is null and spillIn is open. Having both means the grid is in memory
     * while a reader is still open; that case is logged and reported as not spilled.
     */
    public boolean isSpilled() 
    {
        if ( values == null && spillIn != null ) {
            return true;
        }
        else if ( values != null && spillIn != null ) {
            parent.logError( messages [20] );
        }
        return false;
    }
    
    //  Position of (col,row) in the padded array, which has a margin of
    //  two cells on every side.
    //
    public int index ( int col, int row )
    {
        // Example with columns = 3, so paddedColumns = 7: index(1,1) = 14+0+0+2 = 16. index(0,1) =
        // 15 and index(-1,1) = 14 are the two margin slots before it, and index(1,0) = 9 lies one
        // padded row above. Any col from -1 to columns+2 with any row from -1 to rows+2 stays
        // inside the array, from slot 0 to the last slot.
        return 2*paddedColumns+(row-1)*paddedColumns+(col-1)+2;
    }   
    
    /**
     * Same layout as index(), but with the stride taken as centerColumns+4. It matches index()
     * whenever centerColumns equals columns, and does not depend on paddedColumns being set.
     */
    public int paddedIndex( int col, int row, 
                                    int centerColumns, int centerRows ) {
        return 2*(centerColumns+4)+(row-1)*(centerColumns+4)+(col-1)+2;
    }
    
    /**
     * Unpadded, row-major, 0-based position. With columns = 3, flatIndex(1,2) = 3.
     */
    public int flatIndex ( int col, int row )
    {
        return (row-1)*columns+(col-1);
    }
    
    /**
     * flatIndex with an explicit row width, for arrays of a size other than this grid's.
     */
    public int flatIndexWith ( int col, int row, int centerColumns, int centerRows ) {
        return (row-1)*centerColumns + (col-1);
    }
    
    /**
     * Writes only the value. Edge marks in cells are not updated, so a node changed to or from
     * unsetValue keeps its old marks until an init method or loadValues runs.
     */
    public boolean setValue( int col, int row, float val )
    {
        values[index(col,row)] = val;
        return true;
    }
    
    /**
     * Closes both streams and forgets the file without deleting it. deleteOnExit, registered when
     * the file was created, removes it at normal JVM exit. Errors go to parent.log rather than
     * logError.
     */
    public void closeStreams()
    {
        try {
            if(spillIn != null){
                spillIn.close( );
                spillIn = null;
            }
            if(spillOut != null) {
                spillOut.close( );
                spillOut = null;
            }
            spillFile = null;
        }
        catch(IOException ex) {
            parent.log( messages [53] + ex );
        }
    }
    
    /**
     * Drops every array, closes the streams and deletes the spill file, leaving nothing to read.
     * An init method must run before the grid is used again.
     */
    public void release( )
    {
        values = null;
        contour = null;
        cells = null;
        nearSet = null;
        bandSet = null;
        visited = null;
        try {
            if(spillIn != null){
                spillIn.close( );
                spillIn = null;
            }
            if(spillOut != null) {
                spillOut.close( );
                spillOut = null;
            }
        }
        catch(IOException ex) {
            parent.logError( messages [0] + ex );
        }
        if(spillFile != null ) {
            spillFile.delete( );
            spillFile = null;
        }
    }
    
    /**
     * Copies an unpadded row-major plane into the interior of the existing values, clears visited,
     * then marks edges around each unset node in the same pattern initFromArray uses. values,
     * cells and visited must already be allocated at this size. Edges are only added here, so
     * earlier marks such as contour marks remain.
     */
    public boolean loadValues( float inPlane[] )
    {
        boolean _w = stopFlag;
        for ( int q=1; q<rows+1; q++ ) {
            System.arraycopy(inPlane, flatIndex(1,q), 
                    values, index(1,q), columns);
            if(_w == true) 
            {
                break;
            }
        }
        for ( int q=paddedColumns*paddedRows-1; q>=0; q-- ) {
            visited[q] = false;
            if(_w == true) 
            {
                break;
            }
        }
        for( int row=1; row <= rows; row++ ) {
            int rIndex = (row-1)*paddedColumns;
            // col+1+iIndex equals index(col,row), that is
            // 2*paddedColumns+(row-1)*paddedColumns+(col-1)+2.
            int iIndex = 2*paddedColumns+rIndex;
            for( int col=1; col <= columns; col++ ) {
                if(values[col+1+iIndex] == unsetValue) {
                    (cells[index(col,row)]).setEdges(0,8);
                    (cells[index(col+1,row-1)]).setEdge(4);
                    (cells[index(col+1,row)]).setEdge(5);
                    (cells[index(col+1,row+1)]).setEdge(6);
                    (cells[index(col,row-1)]).setEdge(3);
                    (cells[index(col,row+1)]).setEdge(7);
                    (cells[index(col-1,row-1)]).setEdge(2);
                    (cells[index(col-1,row)]).setEdge(1);
                    (cells[index(col-1,row+1)]).setEdge(0);
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        return true;
    }
    
    /**
     * Resets the whole padded array to unsetValue and copies an unpadded plane into the interior,
     * leaving cells unchanged. paddedIndex with this grid's columns gives the same slot as
     * index(1,q).
     */
    public boolean loadPacked( float inPlane[] )
    {
        boolean _w = stopFlag;
        for ( int q=paddedColumns*paddedRows-1; q>=0; q-- ) {
            values[q] = unsetValue;
            if(_w == true) 
            {
                break;
            }
        }
        for ( int q=1; q <= rows; q++ ) {
            System.arraycopy(inPlane, flatIndexWith(1,q,columns,rows), 
                    values, paddedIndex(1,q,columns,rows), columns);
            if(_w == true) 
            {
                break;
            }
        }
        return true; 
    }
    
    /**
     * Builds fresh MeshCells with every edge cleared, fences the interior off from the margin and
     * allocates visited. Unlike initFromArray it does not look at values, so unset nodes get no
     * marks here.
     */
    public boolean initCells()
    {
        boolean _w = stopFlag;
        cells = new MeshCell[paddedColumns*paddedRows];
        for ( int q=0; q < paddedColumns*paddedRows; q++ ) {
            cells[q] = new MeshCell();
            cells[q].clearEdges(0,8);
            if(_w == true) 
            {
                break;
            }
        }
        for ( int q=1; q <= rows; q++ ) {
            // Fence at the last column: column columns+1 gets edges 4, 5 and 6 toward column
            // columns, and column columns gets 0, 1 and 2 toward columns+1. The same pair of marks
            // on columns 1 and 0 closes the first column.
            int AB = index(columns+1,q);
            (cells[AB]).setEdge(4);
            (cells[AB]).setEdge(5);
            (cells[AB]).setEdge(6);
            AB = index(columns,q);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(1);
            (cells[AB]).setEdge(2);
            AB = index(1,q);
            (cells[AB]).setEdge(4);
            (cells[AB]).setEdge(5);
            (cells[AB]).setEdge(6);
            AB = index(0,q);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(1);
            (cells[AB]).setEdge(2); 
            if(_w == true) 
            {
                break;
            }
        }
        // Same fence across the first and last rows. Rows 0 and rows get 2, 3 and 4 (steps to the
        // next row), and rows 1 and rows+1 get 0, 6 and 7 (steps to the previous row), so each
        // step between interior and margin is marked from both sides.
        for ( int q=1; q <= columns; q++ ) {
            int AB = index(q,0);
            (cells[AB]).setEdge(2);
            (cells[AB]).setEdge(3);
            (cells[AB]).setEdge(4);
            AB = index(q,1);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(6);
            (cells[AB]).setEdge(7);
            AB = index(q,rows);
            (cells[AB]).setEdge(2);
            (cells[AB]).setEdge(3);
            (cells[AB]).setEdge(4);
            AB = index(q,rows+1);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(6);
            (cells[AB]).setEdge(7);
            if(_w == true) 
            {
                break;
            }
        }
        //  Initialize cell visitation control.
        //
        visited = new boolean[paddedColumns*paddedRows];
        for ( int q=paddedColumns*paddedRows-1; q >=0; q-- ) {
            visited[q] = false;
            if(_w == true) 
            {
                break;
            }
        }
        return true;
    }
    
    /**
     * Builds an in-memory grid from an unpadded row-major array of sizeCols*sizeRows values. It
     * sets the geometry and padded sizes, copies the data into the interior and creates cleared
     * cells and visited. It then marks every edge touching an unset node and fences the interior
     * off from the margin. Margin values stay at the array default 0.0f.
     */
    public boolean initFromArray( float inArray[],
                                            int sizeCols,
                                            int sizeRows, 
                                            double minX,
                                            double maxX,            
                                            double ddx,
                                            double minY,        
                                            double maxY,
                                            double ddy,
                                            float undef )
    {
        boolean _w = stopFlag;
        // The bound arguments are stored by position in header order: the second goes into yMax
        // and the fifth into xMax. refine and the crop methods pass them in that order.
        columns = sizeCols;
        rows = sizeRows;
        xMin = minX;
        yMax = maxX;
        dx = ddx;
        yMin = minY;
        xMax = maxY;
        dy = ddy;	
        unsetValue = undef;
        paddedColumns = columns+4;
        paddedRows = rows+4;
        values = new float[paddedColumns*paddedRows];
        // Row q of inArray starts at (q-1)*columns and lands at paddedIndex(1,q), the first
        // interior slot of that padded row.
        for ( int q = 1; q < rows + 1; q++ ) {
            System.arraycopy(inArray, flatIndexWith(1,q,columns,rows), 
                    values, paddedIndex(1,q,columns,rows), columns);
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Initialize the mesh cell data.
        //
        
        //  First, clear the edges of every cell.
        //
        cells = new MeshCell[paddedColumns*paddedRows];
        for ( int q=0; q < paddedColumns*paddedRows; q++ ) {
            cells[q] = new MeshCell();
            cells[q].clearEdges(0,8);
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Initialize cell visitation control.
        //
        visited = new boolean[paddedColumns*paddedRows];
        for ( int q=paddedColumns*paddedRows-1; q >=0; q-- ) {
            visited[q] = false;
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Second, consider interior cells and mark cells bordering
        //  on unset values.
        //
        for( int row=1; row <= rows; row++ ) {
            int rIndex = (row-1)*paddedColumns;
            int iIndex = 2*paddedColumns+rIndex;
            for( int col=1; col <= columns; col++ ) {
                // An unset node calls setEdges(0,8) on itself. Each of its eight neighbours marks
                // the edge pointing back at it, edge (k+4) mod 8 for the node's edge k; for
                // example, the neighbour at (col-1,row) gets edge 1, its step to +1 column. Sweeps
                // and interpolation therefore do not read the unset node from any neighbour.
                if(values[col+1+iIndex] == unsetValue) {
                    (cells[index(col,row)]).setEdges(0,8);
                    (cells[index(col+1,row-1)]).setEdge(4);
                    (cells[index(col+1,row)]).setEdge(5);
                    (cells[index(col+1,row+1)]).setEdge(6);
                    (cells[index(col,row-1)]).setEdge(3);
                    (cells[index(col,row+1)]).setEdge(7);
                    (cells[index(col-1,row-1)]).setEdge(2);
                    (cells[index(col-1,row)]).setEdge(1);
                    (cells[index(col-1,row+1)]).setEdge(0);
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Third, mark the cells along the first and last columns
        //  and the margin beyond them.
        //
        for ( int q=1; q <= rows; q++ ) {
            int AB = index(columns+1,q);
            (cells[AB]).setEdge(4);
            (cells[AB]).setEdge(5);
            (cells[AB]).setEdge(6);
            AB = index(columns,q);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(1);
            (cells[AB]).setEdge(2);
            AB = index(1,q);
            (cells[AB]).setEdge(4);
            (cells[AB]).setEdge(5);
            (cells[AB]).setEdge(6);
            AB = index(0,q);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(1);
            (cells[AB]).setEdge(2); 
            if(_w == true) 
            {
                break;
            }
        }	
                
        //  Finally, mark the cells along the first and last rows
        //  and the margin beyond them.
        //
        for ( int q=1; q <= columns; q++ ) {
            int AB = index(q,0);
            (cells[AB]).setEdge(2);
            (cells[AB]).setEdge(3);
            (cells[AB]).setEdge(4);
            AB = index(q,1);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(6);
            (cells[AB]).setEdge(7);
            AB = index(q,rows);
            (cells[AB]).setEdge(2);
            (cells[AB]).setEdge(3);
            (cells[AB]).setEdge(4);
            AB = index(q,rows+1);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(6);
            (cells[AB]).setEdge(7);
            if(_w == true) 
            {
                break;
            }
        }
        return true;
    }
    
    /**
     * Same as initFromArray, except that every interior node gets value instead of coming from an
     * array. The unset-marking pass finds something only when value equals unsetValue, in which
     * case every interior node is marked.
     */
    public boolean initUniform( float value,
                                            int sizeCols,
                                            int sizeRows, 
                                            double minX,
                                            double maxX,            
                                            double ddx,
                                            double minY,        
                                            double maxY,
                                            double ddy,
                                            float undef )
    {
        boolean _w = stopFlag;
        columns = sizeCols;
        rows = sizeRows;
        xMin = minX;
        yMax = maxX;
        dx = ddx;
        yMin = minY;
        xMax = maxY;
        dy = ddy;	
        unsetValue = undef;
        paddedColumns = columns+4;
        paddedRows = rows+4;
        values = new float[paddedColumns*paddedRows];
        for ( int q = 1; q < rows + 1; q++ ) {
            // (q+1)*paddedColumns+r+1 equals index(r,q); with paddedColumns 7, q = 1 and r = 1 it
            // gives 16.
            int row = (q+1)*paddedColumns;
            for ( int r = 1; r < columns + 1; r++ ) {
                values[row+r+1] = value;
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Initialize the mesh cell data.
        //
        
        //  First, clear the edges of every cell.
        //
        cells = new MeshCell[paddedColumns*paddedRows];
        for ( int q=0; q < paddedColumns*paddedRows; q++ ) {
            cells[q] = new MeshCell();
            cells[q].clearEdges(0,8);
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Initialize cell visitation control.
        //
        visited = new boolean[paddedColumns*paddedRows];
        for ( int q=paddedColumns*paddedRows-1; q >=0; q-- ) {
            visited[q] = false;
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Second, consider interior cells and mark cells bordering
        //  on unset values.
        //
        for( int col=1; col <= columns; col++ ) {
            // This walk is column-major while initFromArray's is row-major. The result is the same
            // because marks only accumulate.
            for( int row=1; row <= rows; row++ ) {
                if(values[index(col,row)] == unsetValue) {
                    (cells[index(col,row)]).setEdges(0,8);
                    (cells[index(col+1,row-1)]).setEdge(4);
                    (cells[index(col+1,row)]).setEdge(5);
                    (cells[index(col+1,row+1)]).setEdge(6);
                    (cells[index(col,row-1)]).setEdge(3);
                    (cells[index(col,row+1)]).setEdge(7);
                    (cells[index(col-1,row-1)]).setEdge(2);
                    (cells[index(col-1,row)]).setEdge(1);
                    (cells[index(col-1,row+1)]).setEdge(0);
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Third, mark the cells along the first and last columns
        //  and the margin beyond them.
        //
        for ( int q=1; q <= rows; q++ ) {
            int AB = index(columns+1,q);
            (cells[AB]).setEdge(4);
            (cells[AB]).setEdge(5);
            (cells[AB]).setEdge(6);
            AB = index(columns,q);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(1);
            (cells[AB]).setEdge(2);
            AB = index(1,q);
            (cells[AB]).setEdge(4);
            (cells[AB]).setEdge(5);
            (cells[AB]).setEdge(6);
            AB = index(0,q);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(1);
            (cells[AB]).setEdge(2); 
            if(_w == true) 
            {
                break;
            }
        }	
        for ( int q=1; q <= columns; q++ ) {
            int AB = index(q,0);
            (cells[AB]).setEdge(2);
            (cells[AB]).setEdge(3);
            (cells[AB]).setEdge(4);
            AB = index(q,1);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(6);
            (cells[AB]).setEdge(7);
            AB = index(q,rows);
            (cells[AB]).setEdge(2);
            (cells[AB]).setEdge(3);
            (cells[AB]).setEdge(4);
            AB = index(q,rows+1);
            (cells[AB]).setEdge(0);
            (cells[AB]).setEdge(6);
            (cells[AB]).setEdge(7);
            if(_w == true) 
            {
                break;
            }
        }
    
        return true;
    }
        
    /**
     * Prepares an empty spilled grid, to be filled by exactly rows writeColumn calls. It sets the
     * geometry, leaves values null, creates the temp file and writes the header. writeColumn
     * compares writeCount, which this method does not reset, against rows. A failure to create or
     * write the file is logged, and true is still returned.
     */
    public boolean initSpill( int sizeCols,
                                            int sizeRows, 
                                            double minX,
                                            double maxX,            
                                            double ddx,
                                            double minY,        
                                            double maxY,
                                            double ddy,  
                                            float undef ) throws IOException
    {
        columns = sizeCols;
        rows = sizeRows;
        xMin = minX;
        yMax = maxX;
        dx = ddx;
        yMin = minY;
        xMax = maxY;
        dy = ddy;	
        unsetValue = undef;
        
        paddedColumns = columns+4;
        paddedRows = rows+4;
        values = null;
               
        double[] header = new double[12];
        header [0] = columns;
        header [1] = rows;
        header [2] = xMin;
        header [3] = yMax;
        header [4] = dx;
        header [5] = yMin;
        header [6] = xMax;
        header [7] = dy;
        
        header [8] = offsetX;
        header [9] = offsetY;
        header [10] = offsetZ;
        header [11] = offsetW;
        
        try {
            spillFile = null;
            spillFile = TempFileManager.createTempFile( messages [3], messages [5] );
            spillFile.deleteOnExit( );
            spillOut = new ObjectOutputStream( 
                    new FileOutputStream(spillFile));
            spillOut.writeObject(header);
        }
        catch(IOException ex) {
            parent.logError( messages [22] + ex );
        }
        return true;
    }
    
    /**
     * Calls reset on the stored Trend; contour must be non-null.
     */
    public boolean rewindContour()
    {
        contour.reset( );
        return true;
    }
    
    /**
     * Blocks mesh edges that contour segments cross. Each segment from the Trend is converted to
     * fractional node coordinates. The method walks every row line the segment crosses and blocks
     * the step to the next column there, then walks every column line and blocks the step to the
     * next row. It adds diagonal marks when a crossing lands exactly on a node, and a final pass
     * marks diagonals whose two-step detours are both blocked.
     */
    public boolean markContour( Trend cntr )
    {
        boolean _w = stopFlag;
        double step = 0;
        int columnNumBot = 0;
        int rowNumBot = 0;
        int columnNumTop = 0;
        int rowNumTop = 0;
        
        contour = cntr;
        
        while ( contour.next( ) ) {
            
            double cellXBot, cellXTop = 0;
            double cellYBot, cellYTop = 0;
            
            // Fractional, 1-based node coordinates, with x mapping to the row axis and y to the
            // column axis. With xMin = yMin = 0 and dx = dy = 1, the point (1.5, 0.2) becomes row
            // 2.5 and column 1.2, truncated to row 2 and column 1.
            cellXBot = ( contour.x1 - xMin ) / dx;
            cellXBot += 1.0;
            cellYBot = ( contour.y1 - yMin ) / dy;
            cellYBot += 1.0;
            
            cellXTop = ( contour.x2 - xMin ) / dx;
            cellXTop += 1.0;
            cellYTop = ( contour.y2 - yMin ) / dy;
            cellYTop += 1.0;
            
            rowNumBot = (int)cellXBot;
            columnNumBot = (int)cellYBot;
            rowNumTop = (int)cellXTop;
            columnNumTop = (int)cellYTop;
            
            // Orders the endpoints by row so the walk below runs upward; the fractional
            // coordinates move with them.
            if(rowNumTop < rowNumBot) 
            {
                int tmpi = rowNumBot;
                rowNumBot = rowNumTop;
                rowNumTop = tmpi;
                tmpi = columnNumBot;
                columnNumBot = columnNumTop;
                columnNumTop = tmpi;
                double tmpd = cellXBot;
                cellXBot = cellXTop;
                cellXTop = tmpd;
                tmpd = cellYBot;
                cellYBot = cellYTop;
                cellYTop = tmpd;
            }
            
            //  Assign values along rows.
            //
            if(rowNumBot < 1)
            {
                rowNumBot = 0;
            }
            if(rowNumTop > rows)
            {
                rowNumTop = rows;
            }
            if(rowNumTop > rowNumBot) 
            {
                // step is the change in column per row. Continuing the example with the other end
                // at (3.5, 2.2), which is row 4.5 and column 3.2: step = 2.0/2.0 = 1, and r takes
                // the values 3 and 4.
                step = ( cellYTop - cellYBot ) / ( cellXTop - cellXBot );
                int r = rowNumBot + 1;
                while(r <= rowNumTop) 
                {
                    // Column where the segment meets row line r. For r = 3 it is 1.2 + 1*(3-2.5) =
                    // 1.7, so c = 1 and the step between (1,3) and (2,3) is blocked. r = 4 gives
                    // 2.7 and blocks (2,4) to (3,4).
                    double colNum = cellYBot + step * ( r - cellXBot );
                    int c = (int)colNum;
                    // Crossings outside the interior columns are skipped.
                    if ( c >= 1 && c <= columns ) {
                        // Edge 1 of (c,r) and edge 5 of (c+1,r), the slot AB+1, block the step in
                        // both directions.
                        int AB = index(c,r);
                        (cells[AB]).setEdge(1);
                        (cells[AB + 1]).setEdge(5);
                        // Here the crossing falls exactly on node (c,r). Diagonal steps around it
                        // are also marked, chosen by the sign of step and by whether its magnitude
                        // is above or below 1.
                        if(c == colNum) {
                            if(step > 0) 
                            {                            
                                (cells[AB]).setEdge(0);
                                (cells[AB-paddedColumns+1]).setEdge(4);
                                (cells[AB]).setEdge(7);
                                (cells[AB-paddedColumns]).setEdge(3);
                                if(step > 1) 
                                {
                                    (cells[AB]).setEdge(6);
                                    (cells[AB-paddedColumns-1]).setEdge(2);
                                }
                                else if(step < 1) 
                                {
                                    (cells[AB]).setEdge(2);
                                    (cells[AB+paddedColumns+1]).setEdge(6);
                                }
                            }
                            else if(step < 0) 
                            {	
                                (cells[AB]).setEdge(2);
                                (cells[AB+paddedColumns+1]).setEdge(6);
                                (cells[AB]).setEdge(3);
                                (cells[AB+paddedColumns]).setEdge(7);
                                if(step < -1) 
                                {
                                    (cells[AB]).setEdge(4);
                                    (cells[AB+paddedColumns-1]).setEdge(0);
                                }
                                else if(step > -1) 
                                {
                                    (cells[AB]).setEdge(0);
                                    (cells[AB-paddedColumns+1]).setEdge(4);
                                }
                            }
                        }
                    }
                    r += 1;
                    if(_w == true) 
                    {
                        break;
                    }
                }
            }
            
            //  Assign values along columns.
            //
            if(columnNumTop < columnNumBot) 
            {
                int tmpi = columnNumBot;
                columnNumBot = columnNumTop;
                columnNumTop = tmpi;
                double tmpd = cellXBot;
                cellXBot = cellXTop;
                cellXTop = tmpd;
                tmpd = cellYBot;
                cellYBot = cellYTop;
                cellYTop = tmpd;
            }
            if(columnNumBot < 1)
            {
                columnNumBot = 0;
            }
            if(columnNumTop > columns)
            {
                columnNumTop = columns;
            }
            if(columnNumTop > columnNumBot) 
            {
                // Here step is the change in row per column, and rowNum is where the segment meets
                // column line c.
                step = ( cellXTop - cellXBot ) / ( cellYTop - cellYBot );
                int c = columnNumBot + 1;
                while(c <= columnNumTop) 
                {
                    double rowNum = cellXBot + step * ( c - cellYBot );
                    int r = (int)rowNum;
                    if ( r >= 1 && r <= rows ) {
                        // Edge 3 of (c,r) and edge 7 of (c,r+1), the slot AB+paddedColumns, block
                        // the step to the next row.
                        int AB = index(c,r);
                        (cells[AB]).setEdge(3);
                        (cells[AB+paddedColumns]).setEdge(7);
                        
                        if(r == rowNum) {
                            // slope is the change in column per row, as in the row walk, so the
                            // diagonal choices below use the same sign and magnitude tests.
                            double slope = ( cellYTop - cellYBot ) 
                                    / ( cellXTop - cellXBot );
                            
                            if(slope > 0) 
                            {
                                (cells[AB]).setEdge(0);
                                (cells[AB-paddedColumns+1]).setEdge(4);
                                (cells[AB]).setEdge(1);
                                (cells[AB+1]).setEdge(5);
                                
                                if(slope > 1) 
                                {
                                    (cells[AB]).setEdge(6);
                                    (cells[AB-paddedColumns-1]).setEdge(2);
                                }
                                else if(slope < 1) 
                                {	
                                    (cells[AB]).setEdge(2);
                                    (cells[AB+paddedColumns+1]).setEdge(6);
                                }
                            }
                            else if(slope < 0) 
                            {	
                                (cells[AB]).setEdge(2);
                                (cells[AB+paddedColumns+1]).setEdge(6);
                                (cells[AB]).setEdge(3);
                                (cells[AB+paddedColumns]).setEdge(7);
                                
                                if(slope < -1) 
                                {	
                                    (cells[AB]).setEdge(0);
                                    (cells[AB-paddedColumns+1]).setEdge(4);
                                }
                                else if(slope > -1) 
                                {	
                                    (cells[AB]).setEdge(0);
                                    (cells[AB-paddedColumns+1]).setEdge(4);
                                }
                            }
                        }
                    }
                    c += 1;                    
                    if(_w == true) 
                    {
                        break;
                    }
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Block each diagonal edge whose two enclosing sides are blocked.
        //
        for( int c = 1; c <= columns; c++) {
            for( int r = 1; r<= rows; r++) {
                int i = index(c,r);
                if((cells[i].hasEdge(1) || 
                        cells[index(c+1,r)].hasEdge(7)) && 
                        (cells[i].hasEdge(7) || 
                        cells[index(c,r-1)].hasEdge(1))) {
                    cells[i].setEdge(0);
                }
                
                if((cells[i].hasEdge(1) || 
                        cells[index(c+1,r)].hasEdge(3)) && 
                        (cells[i].hasEdge(3)  || 
                        cells[index(c,r+1)].hasEdge(1))) {
                    cells[i].setEdge(2);
                }
                
                if((cells[i].hasEdge(3) || 
                        cells[index(c,r+1)].hasEdge(5)) && 
                        (cells[i].hasEdge(5) || 
                        cells[index(c-1,r)].hasEdge(3))) {
                    cells[i].setEdge(4);
                }
                
                if((cells[i].hasEdge(7)  || 
                        cells[index(c,r-1)].hasEdge(5)) && 
                        (cells[i].hasEdge(5) || 
                        cells[index(c-1,r)].hasEdge(7))) {
                    cells[i].setEdge(6);
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        return true;
    }
    
    /**
     * Returns a new in-memory grid of 2*columns-1 by 2*rows-1 nodes at half the spacing; this
     * grid's values are only read. Original node (col,row) moves to (2*col-1, 2*row-1). New nodes
     * between two originals take the average of the unblocked, known ones, and cell centres
     * average their four diagonal originals. When contour is set, the new grid is contour-marked
     * first so averages respect it, and remaining gaps are filled by sweepDistances.
     */
    public LevelSetGrid refine()
    {
        boolean _w = stopFlag;
        int columnsPlus = 2*columns-1;
        int rowsPlus = 2*rows-1;
        
        double halfDx = dx/2;
        double halfDy = dy/2;
        // Working sentinel for unknown nodes inside plus. Interpolation tests against it, and
        // unsetValue is restored before the data goes into the new grid.
        float myUnset = -9999.0f;
       
        float[] plus = new float[columnsPlus*rowsPlus];
        for(int i = 0; i < columnsPlus*rowsPlus; i++) {
            plus[i] = myUnset;
            if(_w == true) 
            {
                break;
            }
        }
        for(int row = 1; row <= rows; row++) {
            for(int col = 1; col <= columns; col++) {
                // Original (col,row) goes to 0-based slot (2*row-2)*columnsPlus+(2*col-2). With
                // columns = 3, columnsPlus = 5, node (2,2) lands at 2*5+2 = 12.
                plus[(2*row-1-1)*columnsPlus+(2*col-1-1)] = 
                    values[index(col,row)];
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        for(int row = 1; row <= rowsPlus; row++) {
            for(int col = 1; col <= columnsPlus; col++) {
                int idx = (row-1)*columnsPlus+(col-1);
                // Nodes copied as unsetValue are switched to myUnset, so every unknown node in
                // plus now holds the same sentinel.
                if(plus[idx] == unsetValue) {
                    plus[idx] = myUnset;
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        LevelSetGrid ng = new LevelSetGrid();
        // At this point plus holds myUnset rather than unsetValue, so unless the two sentinels
        // coincide, the new grid's cells get only the border fences here plus the contour marks
        // just below. Its values are replaced later by loadPacked or loadValues.
        ng.initFromArray(plus,columnsPlus,rowsPlus,xMin,yMax,
                halfDx,yMin,xMax,halfDy,unsetValue);
        if(contour != null) {
            ng.markContour(contour);
        }
        // Must come before the sweepDistances call below, which logs through parent without a null
        // check.
        if(parent != null) {
            ng.setContext(parent,tempStore);
        }  
        
        //  Midpoints between neighbouring nodes of each original row.
        //
        for(int row = 1; row <= rows; row++) {
            // Nodes at even columns of odd plus rows sit between two originals in the same row.
            // Each averages the originals on either side, except where the new grid marks that
            // step (edge 1 toward +1 column, edge 5 toward -1) or the original is unknown. Values
            // 2 and 4 with no marks give 3; with edge 1 marked the result is 2. With nothing
            // usable the node stays myUnset.
            int plusRow = 2*row-1;
            for(int col = 1; col < columns; col++) {
                int plusCol = 2*col;
                int ndx = (plusRow-1)*columnsPlus+plusCol-1;
                int cellNdx = paddedIndex(plusCol,plusRow,columnsPlus,rowsPlus);
                float sum = 0.0f;
                int count = 0;
                if(!ng.cells[cellNdx].hasEdge(1) && plus[ndx+1] != myUnset) {
                    sum += plus[ndx+1];
                    count++;
                }
                if(!ng.cells[cellNdx].hasEdge(5) && plus[ndx-1] != myUnset) {
                    sum += plus[ndx-1];
                    count++;
                }
                if(count != 0) {
                    plus[ndx] = sum/count;
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Midpoints between neighbouring nodes of each original column.
        //
        for(int col = 1; col <= columns; col++) {
            // Same averaging for nodes between two originals of one column, using the originals
            // above and below through edges 7 and 3.
            int plusCol = 2*col-1;
            for(int row = 1; row < rows; row++) {
                int plusRow = 2*row;
                int ndx = (plusRow-1)*columnsPlus+plusCol-1;
                int cellNdx = paddedIndex(plusCol,plusRow,columnsPlus,rowsPlus);
                float sum = 0.0f;
                int count = 0;
                if(!ng.cells[cellNdx].hasEdge(7) && plus[ndx-columnsPlus] != myUnset) {
                    sum += plus[ndx-columnsPlus];
                    count++;
                }
                if(!ng.cells[cellNdx].hasEdge(3) && plus[ndx+columnsPlus] != myUnset) {
                    sum += plus[ndx+columnsPlus];
                    count++;
                }
                if(count != 0) {
                    plus[ndx] = sum/count;
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        
        //  Cell centres from the four diagonal neighbours.
        //
        for(int col = 1; col < columns; col++) {
            // Cell centres use the four diagonal originals through edges 0, 2, 4 and 6; the
            // straight neighbours filled above are not used.
            int plusCol = 2*col;
            for(int row = 1; row < rows; row++) {
                int plusRow = 2*row;
                int ndx = (plusRow-1)*columnsPlus+plusCol-1;
                int cellNdx = paddedIndex(plusCol,plusRow,columnsPlus,rowsPlus);
                float sum = 0.0f;
                int count = 0;
                if(!ng.cells[cellNdx].hasEdge(0) && plus[ndx-columnsPlus+1] != myUnset) {
                    sum += plus[ndx+1-columnsPlus];
                    count++;
                }
                if(!ng.cells[cellNdx].hasEdge(2) && plus[ndx+columnsPlus+1] != myUnset) {
                    sum += plus[ndx+columnsPlus+1];
                    count++;
                }
                if(!ng.cells[cellNdx].hasEdge(4) && plus[ndx+columnsPlus-1] != myUnset) {
                    sum += plus[ndx+columnsPlus-1];
                    count++;
                }
                if(!ng.cells[cellNdx].hasEdge(6) && plus[ndx-columnsPlus-1] != myUnset) {
                    sum += plus[ndx-columnsPlus-1];
                    count++;
                }
                if(count != 0) {
                    plus[ndx] = sum/count;
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        // Restores unsetValue for every node that is still unknown before the values go into the
        // new grid.
        for(int i = 1; i <= rowsPlus; i++) {
            for(int j = 1; j <= columnsPlus; j++) {
                int ndx = (i-1)*columnsPlus+j-1;
                if(plus[ndx] == myUnset) {
                    plus[ndx] = unsetValue;
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        // loadPacked puts plus into the new grid, sweepDistances fills unknown nodes from
        // reachable known ones, and getValues returns the filled interior in unpadded order.
        if(contour != null) {
            ng.loadPacked(plus);
            ng.sweepDistances();
            plus = ng.getValues();
        }
        // Copies the final plane into the new grid and adds edge marks around nodes that are still
        // unset.
        ng.loadValues(plus);
        ng.setOffset(offsetX,offsetY,offsetZ,offsetW);
        // Node k maps to 2*k-1 in the finer grid, and nonzero offsets follow the same rule, so 3
        // becomes 5. Zero stays zero because setOffset has already copied it.
        if(offsetX != 0) {
            ng.offsetX = 2*offsetX - 1;
        }
        if(offsetY != 0) {
            ng.offsetY = 2*offsetY - 1;
        }
        if(offsetZ != 0) {
            ng.offsetZ = 2*offsetZ - 1;
        }
        if(offsetW != 0) {
            ng.offsetW = 2*offsetW - 1;
        }
        return ng;
    }
    
    //  Fills unset nodes from the nearest set node reachable through
    //  unblocked edges, by repeated sweeps until nothing changes.
    //
    public boolean sweepDistances()
    {
        // adj holds a travel cost per slot: 0 for slots holding a value (margin slots included,
        // unless they equal unsetValue) and 10000 for unset ones. A straight step costs 2 and a
        // diagonal step 3. A node never takes a value from a neighbour through one of its own set
        // edges.
        boolean _w = stopFlag;
        int iter = 0;
        int count = 10000;
        short[] adj = new short[paddedColumns*paddedRows];
        
        for( int q=0; q < paddedColumns*paddedRows; q++ ) {
            if(values[q] == unsetValue) {
                adj[q] = (short)count;
                if(_w == true) 
                {
                    adj[q] = 0;
                }
            }
            else adj[q] = 0;
            if(_w == true) 
            {
                break;
            }
        }
        // count1 and count2 are the numbers of unset interior nodes before and after the sweeps,
        // sent to the log.
        int count1 = 0;
        int count2 = 0;
        
        for( int row=1; row <=rows; row++ ) {
            for( int col=1; col <=columns; col++ ) {
                int a = index(col,row);
                if(values[a] == unsetValue) count1++;
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        parent.log( messages [46] + count1 );
        int changed = 1;
        int row, col;
        short seek0, seek1, seek2, seek3;
        
        // Each round makes four raster sweeps in different directions, and rounds repeat until one
        // changes nothing. A cost only ever decreases and stays at or above 0, so the loop ends.
        while ( changed == 1 ) {
            iter++;
            parent.log( messages [47] + iter );
            changed = 0;
            for( row = 1; row <=rows; row++ ) {
                for( col = columns; col >= 1; col-- ) {
                    // Every candidate starts at 10000, and the tests are strictly less than the
                    // current cost. An unset node therefore never takes a value through a marked
                    // edge, and a neighbour still at 10000 offers 10002 or 10003, which never
                    // wins.
                    seek0 = seek1 = seek2 = seek3 = (short)count;
                    int colMinus = index(col,row);
                    // Nodes at cost 0 hold original data and are never changed.
                    if(adj[colMinus] != 0) {
                        // This sweep runs rows upward and columns downward, reading the neighbours
                        // at +1 column, +1 column with -1 or +1 row, and -1 row. For example, an
                        // unset node whose +1-column neighbour holds data, with edge 1 clear, gets
                        // seek2 = 0+2 = 2 and takes that value. The node beyond it then reaches 4
                        // in the same sweep.
                        if(!cells[colMinus].hasEdge(0)) seek3 = 
                                (short)(adj[colMinus-paddedColumns+1]+3);
                        if(!cells[colMinus].hasEdge(1)) seek2 = 
                                (short)(adj[colMinus+1]+2);
                        if(!cells[colMinus].hasEdge(2)) seek1 = 
                                (short)(adj[colMinus+paddedColumns+1]+3);
                        if(!cells[colMinus].hasEdge(7)) seek0 = 
                                (short)(adj[colMinus-paddedColumns]+2);                   
                        // The four tests run in a fixed order against the updated cost, so on a
                        // tie the earlier candidate keeps its value.
                        if(seek3 < adj[colMinus]) {
                            adj[colMinus] = seek3;
                            values[colMinus] = 
                                    values[colMinus-paddedColumns+1];
                            changed = 1;
                        }
                        if(seek2 < adj[colMinus]) {
                            adj[colMinus] = seek2;
                            values[colMinus] = 
                                    values[colMinus + 1];
                            changed = 1;
                        }  
                        if(seek1 < adj[colMinus]) {
                            adj[colMinus] = seek1;
                            values[colMinus] = 
                                    values[colMinus + paddedColumns+1];
                            changed = 1;
                        }
                        if(seek0 < adj[colMinus]) {
                            adj[colMinus] = seek0;
                            values[colMinus] = 
                                    values[colMinus-paddedColumns];
                            changed = 1;
                        }
                    }                     
                    if(_w == true) 
                    {
                        break;
                    } 
                }
                if(_w == true) 
                {
                    break;
                }
            }
            // Second sweep, rows downward and columns upward, reading the opposite four neighbours
            // through edges 4, 5, 6 and 3.
            for( row = rows; row >=1; row-- ) {
                for( col = 1; col <=columns; col++ ) {
                    seek0 = seek1 = seek2 = seek3 = (short)count;
                    int colMinus = index(col,row);
                    if(adj[colMinus] != 0) {
                        if(!cells[colMinus].hasEdge(4)) seek3 = 
                                (short)(adj[colMinus+paddedColumns-1]+3);
                        if(!cells[colMinus].hasEdge(5)) seek2 = (short)(adj[colMinus-1]+2);
                        if(!cells[colMinus].hasEdge(6)) seek1 = 
                                (short)(adj[colMinus-paddedColumns-1]+3);
                        if(!cells[colMinus].hasEdge(3)) seek0 = (short)(adj[colMinus+paddedColumns]+2);
                        if(seek3 < adj[colMinus]) {
                            adj[colMinus] = seek3;
                            values[colMinus] = 
                                    values[colMinus+paddedColumns-1];
                            changed = 1;
                        }
                        if(seek2 < adj[colMinus]) {
                            adj[colMinus] = seek2;
                            values[colMinus] = values[colMinus - 1];
                            changed = 1;
                        }                       
                        if(seek1 < adj[colMinus]) {
                            adj[colMinus] = seek1;
                            values[colMinus] = 
                                    values[colMinus-paddedColumns-1];
                            changed = 1;
                        }
                        if(seek0 < adj[colMinus]) {
                            adj[colMinus] = seek0;
                            values[colMinus] = 
                                    values[colMinus+paddedColumns];
                            changed = 1;
                        }
                    }                    
                    if(_w == true) 
                    {
                        break;
                    }
                }
                if(_w == true) 
                {
                    break;
                }
            }
            // Third sweep, rows and columns both downward, through edges 2, 1, 0 and 3.
            for( row=rows; row >=1; row-- ) {
                for( col = columns; col >= 1; col-- ) {
                    int colMinus = index(col,row);                  
                    seek0 = seek1 = seek2 = seek3 = (short)count;
                    if(adj[colMinus] != 0) {
                        if(!cells[colMinus].hasEdge(2)) seek3 = 
                                (short)(adj[colMinus+paddedColumns+1]+3);
                        if(!cells[colMinus].hasEdge(1)) seek2 = (short)(adj[colMinus+1]+2);
                        if(!cells[colMinus].hasEdge(0)) seek1 = 
                                (short)(adj[colMinus-paddedColumns+1]+3);
                        if(!cells[colMinus].hasEdge(3)) seek0 = (short)(adj[colMinus+paddedColumns]+2);
                        if(seek3 < adj[colMinus]) {
                            adj[colMinus] = seek3;
                            values[colMinus] = 
                                    values[colMinus+paddedColumns+1];
                            changed = 1;
                        }
                        if(seek2 < adj[colMinus]) {
                            adj[colMinus] = seek2;
                            values[colMinus] = values[colMinus+1];
                            changed = 1;
                        }
                        if(seek1 < adj[colMinus]) {
                            adj[colMinus] = seek1;
                            values[colMinus] = 
                                    values[colMinus-paddedColumns+1];
                            changed = 1;
                        }
                        if(seek0 < adj[colMinus]) {
                            adj[colMinus] = seek0;
                            values[colMinus] = 
                                    values[colMinus+paddedColumns];
                            changed = 1;
                        }
                    }
                    if(_w == true) 
                    {
                        break;
                    }
                }
                if(_w == true) 
                {
                    break;
                }
            }
            // Fourth sweep, rows and columns both upward, through edges 4, 5, 6 and 7.
            for( row = 1; row <= rows; row++ ) {
                for( col = 1; col <= columns; col++ ) {
                    seek0 = seek1 = seek2 = seek3 = (short)count;
                    int colMinus = index(col,row);
                    if(adj[colMinus] != 0) {
                        if(!cells[colMinus].hasEdge(4)) seek3 = 
                                (short)(adj[colMinus+paddedColumns-1]+3);
                        if(!cells[colMinus].hasEdge(5)) seek2 = (short)(adj[colMinus-1]+2);
                        if(!cells[colMinus].hasEdge(6)) seek1 = 
                                (short)(adj[colMinus-paddedColumns-1]+3);
                        if(!cells[colMinus].hasEdge(7)) seek0 = 
                                (short)(adj[colMinus-paddedColumns]+2);                        
                        if(seek3 < adj[colMinus]) {
                            adj[colMinus] = seek3;
                            values[colMinus] = 
                                    values[colMinus+paddedColumns-1];
                            changed = 1;
                        }
                        if(seek2 < adj[colMinus]) {
                            adj[colMinus] = seek2;
                            values[colMinus] = values[colMinus-1];
                            changed = 1;
                        }
                        if(seek1 < adj[colMinus]) {
                            adj[colMinus] = seek1;
                            values[colMinus] = 
                                    values[colMinus - paddedColumns-1];
                            changed = 1;
                        }
                        if(seek0 < adj[colMinus]) {
                            adj[colMinus] = seek0;
                            values[colMinus] = 
                                    values[colMinus-paddedColumns];
                            changed = 1;
                        }
                    }
                    if(_w == true) 
                    {
                        break;
                    }
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        count2 = 0;
        for( row=1; row <=rows; row++ ) {
            for( col=1; col <=columns; col++ ) {
                int a = index(col,row);
                if(values[a] == unsetValue) count2++;
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        parent.log( messages [48] + count2 + "\n" ); 
        return true;
    }
    
    public float getUnsetValue()
    {
        return unsetValue;
    }
    
    public int getColumns()
    {
        return columns;
    }
    
    public int getRows()
    {
        return rows;
    }
    
    /**
     * Returns the interior as an unpadded row-major array of columns*rows values. It reads values
     * directly, so the grid must be in memory.
     */
    public float[] getValues()
    {
        boolean _w = stopFlag;
        float[] output = new float[columns*rows];
        for ( int r=1; r <= columns; r++ ) {
            for ( int q=1; q <= rows; q++ ) {
                output [(q-1)*columns+(r-1)] = values [index(r,q)];
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        return output;
    }
    
    /**
     * Gives the same result as getValues, but when values is null it reads rows rows through
     * readNextColumn. That full pass brings readNextColumn back to the start of the file, provided
     * readIndex was 0 on entry.
     */
    public float[] copyValues( )
    {
        boolean _w = stopFlag;
        float[] output = new float[columns*rows];
        if ( values != null ) {
            for ( int r=1; r <= rows; r++ ) {
                System.arraycopy(values, index(1,r), 
                        output, flatIndex(1,r), columns);
                if(_w == true) 
                {
                    break;
                }
            }
            if(!_w) 
            {
                return output;
            }
        }
        for ( int r=1; r <= rows; r++ ) {
            System.arraycopy(readNextColumn(), 0, output, 
                    flatIndex(1,r), columns);
            if(_w == true) 
            {
                break;
            }
        }
        return output;
    }
    
    /**
     * Returns arrays indexed [column-1][row-1]. From the spill file, each row from readNextColumn
     * is scattered across the first index.
     */
    public float[][] getValues2D()
    {
        boolean _w = stopFlag;
        float[][] output = new float[columns][rows];
        if ( values != null ) {
            for ( int q=1; q <= rows; q++ ) {
                for( int r=1; r <= columns; r++ ) {
                    output[r-1][q-1] = values[index(r,q)];
                    if(_w == true) 
                    {
                        break;
                    }
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(!_w) 
            {
                return output;
            }
        }
        for ( int r=1; r <= rows; r++ ) {
            float rowIn[] = readNextColumn( );
            for( int q=1; q <= columns; q++ ) {
                output[q-1][r-1] = rowIn[q-1];
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        return output;
    }
    
    /**
     * Returns this when sizeCols and sizeRows already match. Otherwise it trims at most one node
     * from each end of each axis, guided by ext, and builds a new grid with ext's geometry; the
     * sizes are only compared, and the ext tests decide what is cut. The in-memory path drops this
     * grid's values, and the spilled path streams rows through readNextColumn and writeColumn.
     */
    public LevelSetGrid cropToGrid( int sizeCols, int sizeRows, Extent ext ) throws IOException
    {
        boolean _w = stopFlag;
        
        if(sizeCols == columns && sizeRows == rows) {
            return this;
        }
       
        int firstColumn = 1;
        int lastColumn = columns;
        int firstRow = 1;
        int lastRow = rows;
       
        if ( sizeCols < columns ) {
            // A side is trimmed only when ext starts more than a tenth of a cell inside it. With
            // yMin = 0 and dy = 1, ext.minY = 0.5 exceeds 0.1 and column 1 is dropped, while 0.05
            // keeps it.
            if ( ext.minY > yMin + 0.1*dy ) {
                firstColumn = 2;
            }
            if ( ext.maxY < xMax - 0.1*dy ) {
                lastColumn = columns - 1;
            }
        }
        if ( sizeRows < rows ) {
            if ( ext.minX > xMin + 0.1*dx ) {
                firstRow = 2;
            }
            if ( ext.maxX < yMax - 0.1*dx ) {
                lastRow = rows - 1;
            }
        }
		
        // na and nb are the kept column and row counts. The path taken depends on isSpilled(),
        // which also logs when both values and spillIn exist.
        int na = lastColumn-firstColumn+1;
        int nb = lastRow-firstRow+1;
        if ( !isSpilled() ) {
            float[] cropped = new float[na*nb];
            for ( int r=firstRow; r <= lastRow; r++ ) {
                int dstIndex = flatIndexWith(1,r-firstRow+1,na,nb);
                int ptr = index(firstColumn, r);
                System.arraycopy(values, ptr, 
                        cropped, dstIndex, na);
                if(_w == true) 
                {
                    break;
                }
            }
            // This grid's values are dropped once copied, so its data can no longer be read from
            // memory.
            values = null;
            LevelSetGrid outgrid = new LevelSetGrid();
            outgrid.initFromArray(cropped,na,nb,
                    ext.minX, ext.maxX,
                    ext.dx, ext.minY,
                    ext.maxY, ext.dy,
                    unsetValue);
            // The new grid is built before the contour marks are applied, so the marks land on its
            // own cells.
            if( contour != null ) {
                outgrid.markContour( contour );
            }
            if( parent != null ) {
                outgrid.setContext( parent, tempStore);
            }
            
            outgrid.setOffset( offsetX, offsetY, offsetZ, offsetW );
            
            if( parent != null ) {
                parent.log( messages [25] );
                outgrid.printStatistics();
            }
            
            return outgrid;
        }
        else {
            float[] cropped = new float[na];
            float[] path = null;
            LevelSetGrid outgrid = new LevelSetGrid();
            try {
                outgrid.initSpill( na, nb,
                        ext.minX, ext.maxX,
                        ext.dx, ext.minY,
                        ext.maxY, ext.dy,
                        unsetValue );
            }
            catch ( IOException ex ) {
            }
            
            // Every source row is read, whether kept or not, so readNextColumn completes a full
            // pass and rewinds. Reusing the cropped array works because writeColumn resets its
            // stream after each write.
            for ( int r=1; r <= rows; r++ ) {
                path = readNextColumn( );
                if ( r >= firstRow && r <= lastRow ) {
                    System.arraycopy(path, firstColumn-1, cropped, 0, na);
                    try {
                        outgrid.writeColumn(cropped);
                    }
                    catch( IOException ex ) {
                    }
                }
                // The contour is attached to the spilled result without marking, since initSpill
                // creates no cells.
                if ( contour != null ) {
                    outgrid.contour = contour;
                }
                if ( parent != null ) {
                    outgrid.setContext(parent, tempStore);
                }
                outgrid.setOffset(offsetX, offsetY, offsetZ, offsetW);
                if(_w == true) 
                {
                    break;
                }
            }
            if( parent != null ) {
                parent.log( messages [26] );
                outgrid.printStatistics();
            }
        
            return outgrid;
        }
    }
   
    /**
     * Returns a grid limited to the rows whose coordinates span cropXMin to cropYMax and the
     * columns spanning cropYMin to cropXMax, keeping the node at or just beyond each bound. It
     * returns this when nothing is cut. As in cropToGrid, the in-memory path drops this grid's
     * values, and the spilled path streams rows into a new spilled grid.
     */
    public LevelSetGrid cropToBounds( double cropXMin, double cropYMax, 
            double cropYMin, double cropXMax ) throws IOException
    {
        boolean _w = stopFlag;
        LevelSetGrid outgrid = null;
        
        int firstRow = 1;
        // Finds the first row at or past cropXMin, within a tolerance of 0.0001 cell, then steps
        // back one row if that row lies beyond it. With xMin = 0 and dx = 1, cropXMin = 2.5 stops
        // the loop at row 4 (coordinate 3), which is beyond the bound, so firstRow becomes 3
        // (coordinate 2). cropXMin = 2.0 stops at row 3 and keeps it.
        while( (firstRow-1)*dx+xMin+.0001*dx < cropXMin ) {
            firstRow++;
            if(_w == true) 
            {
                break;
            }
        }
        if((firstRow-1)*dx+xMin-.0001*dx > cropXMin && firstRow > 1) {
            firstRow--;
        }
        int lastRow = rows;
        // Mirror image for the last row, counting down from yMax, the coordinate of row rows, in
        // steps of dx.
        while( yMax-(rows-lastRow)*dx-.0001*dx > cropYMax ) {
            lastRow--;
            if(_w == true) 
            {
                break;
            }
        }
        if(yMax-(rows-lastRow)*dx+.0001*dx < cropYMax && lastRow < rows) {
            lastRow++;
        }
        int firstColumn = 1;
        // The same pair of steps for columns, which start at yMin and end at xMax in steps of dy.
        while( (firstColumn-1)*dy+yMin+.0001*dx < cropYMin ) {
            firstColumn++;
            if(_w == true) 
            {
                break;
            }
        }
        if((firstColumn-1)*dy+yMin-.0001*dx > cropYMin && firstColumn > 1) {
            firstColumn--;
        }
        int lastColumn = columns;
        while( xMax-(columns-lastColumn)*dy-.0001*dy > cropXMax ) {
            lastColumn--;
            if(_w == true) 
            {
                break;
            }
        }
        if(xMax-(columns-lastColumn)*dy+.0001*dy < cropXMax && lastColumn < columns) {
            lastColumn++;
        }
        int na = lastColumn-firstColumn+1;
        int nb = lastRow-firstRow+1;
        if(na == columns && nb == rows) return this;
        // The new bounds are the coordinates of the kept end nodes, in the positional order that
        // initFromArray and initSpill take.
        double onexMin = xMin + (firstRow-1)*dx;
        double oneyMax = yMax - (rows - lastRow)*dx;
        double oneyMin = yMin + (firstColumn-1)*dy;
        double onexMax = xMax - (columns - lastColumn)*dy;
        if ( !isSpilled() ) {
            float[] cropped = new float[na*nb];
            for ( int r=firstRow; r <= lastRow; r++ ) {
                // Copied node by node into an unpadded array na wide.
                for ( int c=firstColumn; c <= lastColumn; c++ ) {
                    int ptr = flatIndexWith(c-firstColumn+1,r-firstRow+1,na,nb);
                    cropped[ptr] = values[index(c,r)];
                    if(_w == true) 
                    {
                        break;
                    }
                }
                if(_w == true) 
                {
                    break;
                }
            }
            values = null;
            outgrid = new LevelSetGrid();
            outgrid.initFromArray(cropped,na,nb,
                    onexMin, oneyMax, dx,oneyMin,
                    onexMax,dy, unsetValue);
            if( contour != null ) {
                outgrid.markContour( contour );
            }
            if( parent != null ) {
                outgrid.setContext( parent, tempStore);
            }
            outgrid.setOffset( offsetX, offsetY, offsetZ, offsetW );
            
            return outgrid;
        }
        else {
            float[] cropped = new float[na];
            float[] path = null;
            outgrid = new LevelSetGrid();
            try {
                outgrid.initSpill(na,nb,onexMin, oneyMax,
                        dx,oneyMin, onexMax,dy, unsetValue );
            }
            catch ( IOException ex ) {
            }
            
            for ( int r=1; r <= rows; r++ ) {
                path = readNextColumn( );
                if ( r >= firstRow && r <= lastRow ) {
                    System.arraycopy(path, firstColumn-1, 
                            cropped, 0, na);
                    try {
                        outgrid.writeColumn(cropped);
                    }
                    catch( IOException ex ) {                        
                    }
                }
                if ( contour != null ) {
                    outgrid.contour = contour;
                }
                if ( parent != null ) {
                    outgrid.setContext(parent, tempStore);
                }
                outgrid.setOffset(offsetX, offsetY, offsetZ, offsetW);
                if(_w == true) 
                {
                    break;
                }
            }
            return outgrid;
        }
    }
   
    /**
     * Starts interior nodes that carry any edge mark at 0 and the others at 1e30. It relaxes them
     * with one forward and one backward pass using weights 0.9551 for a straight step and 1.3693
     * for a diagonal. It then sets nearSet below 1 and bandSet below 2. A node one straight step
     * from a marked node gets at most 0.9551, enough for both sets; one diagonal step away gives
     * at most 1.3693, enough for bandSet.
     */
    public boolean computeDistances( )
    {
        boolean _w = stopFlag;
        float[] distance = new float[paddedColumns*paddedRows];
        for( int col = 1; col <= columns; col++ ) {
            for( int row = 1; row <= rows; row++ ) {
                int idx = index(col,row);
                distance[idx] = 1.0e+30f;
                // The outermost interior ring is skipped as a source because the fences laid by
                // the init methods mark every node in it. Counting them would put the whole border
                // at distance 0.
                if( ( col > 1 ) && ( col < columns ) && ( row > 1 ) && ( row < rows ) ) {
                    if( ( cells[idx].hasEdge(0) ) || ( cells[idx].hasEdge(1) )|| ( cells[idx].hasEdge(2) )||
                        ( cells[idx].hasEdge(3) )|| ( cells[idx].hasEdge(4) )|| ( cells[idx].hasEdge(5) )||
                            ( cells[idx].hasEdge(6) )|| ( cells[idx].hasEdge(7) ) ) {
                        distance[idx] = 0.0f;
                    }
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        float diagonalStep = 1.3693f;
        float straightStep = 0.9551f;
        // Forward pass, rows upward and columns downward, taking the neighbours at -1 row and at
        // +1 column.
        for( int row = 1; row <= rows; row++ ) {
            for( int col = columns; col >= 1; col-- ) {
                int AB = index(col,row);
                float distBA = distance[AB - paddedColumns + 1]+diagonalStep ;
                float distBB = distance[AB + 1 ]+straightStep ;
                float distBC = distance[AB + paddedColumns + 1]+diagonalStep ;
                float distBD = distance[AB - paddedColumns]+straightStep ;
                distance[AB] = Math.min(distance[AB],Math.min(distBD,
                        Math.min(distBC,Math.min(distBB,distBA))));  
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        // Backward pass in the opposite order, using the mirrored neighbours.
        for( int row = rows; row >= 1; row-- ) {
            for( int col = 1; col <= columns; col++ ) {
                int AB = index(col,row);
                float distBA = distance[AB+paddedColumns-1]+diagonalStep ;
                float distBB = distance[AB-1]+straightStep ;
                float distBC = distance[AB-paddedColumns-1]+diagonalStep ;
                float distBD = distance[AB+paddedColumns]+straightStep ;
                distance[AB] = Math.min(distance[AB],Math.min(distBD,
                        Math.min(distBC,Math.min(distBB,distBA))));
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        nearSet = new boolean[paddedColumns*paddedRows];
        bandSet = new boolean[paddedColumns*paddedRows];
        for(int row = 1; row <= rows; row++) {
            for(int col = 1; col <= columns; col++) {
                // paddedIndex with this grid's columns is the same slot as index(col,row).
                int AB = paddedIndex(col,row,columns,rows);
                nearSet[AB] = false;
                bandSet[AB] = false;
                if(distance[AB] < 1.0f) {
                    nearSet[AB] = true;
                }
                if(distance[AB] < 2.0f) {
                    bandSet[AB] = true;
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(_w == true) 
            {
                break;
            }
        }
        return true;
    }
    
    /**
     * Logs size, mean, standard deviation, maximum, minimum, bounds, spacing and the counts of set
     * and unset nodes. It scans values when the grid is in memory; otherwise it reads the spill
     * file through spillIn, which must be at the start of the file, and then reopens spillIn at
     * the start. Unset nodes are left out of every figure.
     */
    public void printStatistics() throws IOException 
    {
        boolean _w = stopFlag;
        int count = 0;
        int count1 = 0;
        float maxValue = -1.0e10f;
        float minValue = 1.0e10f;
        double mean = 0.0e0;
        double variance = 0.0e0;
        boolean goAhead = true;
        if ( values != null ) {
            for ( int q=1; q <= columns; q++ ) {
                for ( int qq=1; qq <= rows; qq++ ) {
                    if(values [index(q,qq)] != unsetValue) {
                        int path = index(q,qq);
                        count++;
                        mean += values [path];
                        variance += values [path] * values [path];
                        if(values [path] > maxValue) maxValue = values [path];
                        if(values [path] < minValue) minValue = values [path];
                    }
                    if(_w == true) 
                    {
                        break;
                    }
                }
                if(_w == true) 
                {
                    break;
                }
            }
            if(!_w) goAhead = false;
        }
        // The file pass reads the header, then each row, and when hasCells also that row's
        // MeshCell[], to stay in step.
        if( spillFile != null && goAhead ) {
            try {
                float[] column = null;
                MeshCell[] cellCol = null;
                double[] myHeader = (double[])spillIn.readObject( );
                for( int r=1; r <= rows; r++ ) {
                    column = (float[])spillIn.readObject( );
                    if(hasCells){
                        cellCol = (MeshCell[])spillIn.readObject( );
                    }
                    for(int q=0; q < columns; q++) {
                        if(column[q] != unsetValue) {
                            count++;
                            mean += column[q];
                            variance += column[q] * column[q];
                            if(column[q] > maxValue) maxValue = column[q];
                            if(column[q] < minValue) minValue = column[q];
                        }
                        if(_w == true) 
                        {
                            break;
                        }
                    }
                    if(_w == true) 
                    {
                        break;
                    }  
                }
            }
            catch(Exception ex) {
                parent.logError(messages [42] + ex );
            }
        }
        // Reopening puts the reader back at the start for the next streaming call.
        if(spillIn != null ) {
            try {
                spillIn.close( );
                FileInputStream fileIn = new FileInputStream(spillFile);
                spillIn = new ObjectInputStream(fileIn);
            }
            catch ( IOException ex ) {
                parent.logError(messages [31] + ex );
            }
        } 
        // variance ends up holding the standard deviation, sqrt(E[x*x] - mean*mean). Values 1 and
        // 3 give mean 2, E[x*x] 5 and sqrt(5-4) = 1. With no set nodes, mean and deviation stay 0,
        // and max and min keep their starting values of -1e10 and 1e10.
        if ( count != 0 ) {
            count1 = columns*rows-count;
            mean /= count;
            variance = (float)Math.sqrt( (float)( variance 
                     / count - mean * mean ) );
        }
        DecimalFormat myFormat = new DecimalFormat();
        myFormat.applyPattern( messages [30] );
        DecimalFormat myFormat1 = new DecimalFormat();
        myFormat1.applyPattern( messages [41] );
        parent.log( "\n" );
        parent.log( messages [38] + columns 
                + messages [32] + rows);
        parent.log( messages [39] 
                + myFormat.format(mean));
        parent.log( messages [29] + myFormat.format(variance));
        parent.log( messages [43] + 
                myFormat.format(maxValue)+ messages [33]
                +myFormat.format(minValue ));
        parent.log( messages [35] + 
                myFormat.format(xMax)+messages [34]
                +myFormat.format(yMax));
        parent.log(messages [28] +
                myFormat.format(yMin)+ messages [40] 
                +myFormat.format(xMin));
        parent.log(messages [44] +
                myFormat1.format(dy)+messages [37] 
                +myFormat1.format(dx ));
        parent.log(messages [45] + 
                count+ messages [36]+count1 );
        parent.log( "\n");
        if(Logger2.eventCount != 0) {
            stopFlag = !_w;
        }
    }
    
    /**
     * Logs the values in a diamond of radius 2 around (col,row): one from column col+2, three from
     * col+1, five from col, three from col-1 and one from col-2. The two-slot margin keeps every
     * read inside the array for any interior node; col = 1 reads index(-1,row) in the outer
     * margin. values must be in memory.
     */
    public void printNeighborhood( int col, int row )
    {
        boolean _w = stopFlag;
        NumberFormat myFormat = NumberFormat.getInstance();
        myFormat.setMinimumIntegerDigits( 1 );
        myFormat.setMinimumFractionDigits( 3 );
        myFormat.setMaximumFractionDigits( 3 );
        NumberFormat myFormat1 = NumberFormat.getInstance();
        myFormat1.setMinimumIntegerDigits( 2 );
        myFormat1.setMinimumFractionDigits( 0 );
        myFormat1.setMaximumFractionDigits( 0 );
        
        int iP2 = row-2;
        int iP1 = row-1;
        int iP3 = row+1;
        int iP4 = row+2;
        parent.log(messages [18]);
        String logname = messages [17] + iP2 + messages [13] + iP1 
                + messages [12] + row + messages [12] + iP3 
                + messages [13] + iP4;
        parent.log(logname );
        
        //  Print the upper-most two rows.
        //
        logname = messages [16] + 
                myFormat1.format( col + 2 ) + messages [19]
                + myFormat.format( values [index(col+2,row)] );
        parent.log(logname );
        logname = messages [16] + 
                myFormat1.format(col+1) + messages [15]
                + myFormat.format( values [index(col+1,row-1)] ) 
                + " " + myFormat.format(values [index(col+1,row)] ) 
                + " " + myFormat.format( values [index(col+1,row+1)] );
        parent.log(logname );
	
        //  Print the middle row.
        //
        logname = messages [16] + 
                myFormat1.format(col) + messages [14] 
                + myFormat.format( values [index(col,row-2)] ) 
                + " " + myFormat.format( values [index(col,row-1)] ) 
                + " " + myFormat.format( values [index(col,row)] ) 
                + " " + myFormat.format( values [index(col,row+1)] ) 
                + " " + myFormat.format( values [index(col,row+2)] );
        parent.log(logname );
	
        //  Print the lower-most two rows.
        //
        logname = messages [16] + 
                myFormat1.format(col-1) + messages [15] 
                + myFormat.format( values [index(col-1,row-1)] ) 
                + " " + myFormat.format( values [index(col-1,row)] ) 
                + " " + myFormat.format( values [index(col-1,row+1)] );
        parent.log(logname );
        logname = messages [16] + 
                myFormat1.format(col-2) + messages [19] 
                + myFormat.format( values [index(col-2,row)] ) + "\n";
        parent.log(logname );
        if(_w == true) {
            Logger2.eventCount++;
        }
    }
    
    /**
     * Logs nothing when rows is below 5. With 5 to 11 rows it prints the first five rows, and from
     * 12 rows on the first twelve, one line per column from the last column down. values must be
     * in memory.
     */
    public void printGrid()
    {
        boolean _w = stopFlag;
        String logname;
        NumberFormat myFormat = NumberFormat.getInstance();
        myFormat.setMinimumIntegerDigits( 1 );
        myFormat.setMinimumFractionDigits( 3 );
        myFormat.setMaximumFractionDigits( 3 );
        NumberFormat myFormat1 = NumberFormat.getInstance();
        myFormat1.setMinimumIntegerDigits( 2 );
        myFormat1.setMinimumFractionDigits( 0 );
        myFormat1.setMaximumFractionDigits( 0 );
        if(rows < 5) return;
        else if(rows < 12) {
            for(int q=columns; q >= 1; q--) {
                logname = messages [16] + 
                        myFormat1.format(q) + messages [24] 
                        + myFormat.format( values [index(q,1)] ) 
                        + " " + myFormat.format(values [index(q,2)] ) 
                        + " " + myFormat.format( values [index(q,3)] ) 
                        + " " + myFormat.format( values [index(q,4)] ) 
                        + " " + myFormat.format( values [index(q,5)] );
                parent.log(logname );
                if(_w == true) 
                {
                    break;
                }
            }
        }
        else {
            logname = messages [23];
            parent.log(logname );
            for( int q=columns; q >= 1; q-- ) {
                logname = messages [16] + myFormat1.format(q) 
                    + " " + myFormat.format( values [index(q,1)] ) 
                    + " " + myFormat.format( values [index(q,2)] ) 
                    + " " + myFormat.format( values [index(q,3)] ) 
                    + " " + myFormat.format( values [index(q,4)] ) 
                    + " " + myFormat.format( values [index(q,5)] ) 
                    + " " + myFormat.format( values [index(q,6)] ) 
                    + " " + myFormat.format( values [index(q,7)] ) 
                    + " " + myFormat.format( values [index(q,8)] ) 
                    + " " + myFormat.format( values [index(q,9)] ) 
                    + " " + myFormat.format( values [index(q,10)] ) 
                    + " " + myFormat.format( values [index(q,11)] )
                    + " " + myFormat.format( values [index(q,12)] );
                parent.log(logname );
                if(_w == true) 
                {
                    break;
                }
            }
        }
    }
    
    /**
     * Same layout as printGrid, for an unpadded row-major array with X columns and Y rows.
     */
    public void printGridArray( float[] grid, int X,  int Y )
    {
        boolean _w = stopFlag;
        String logname;
        NumberFormat myFormat = NumberFormat.getInstance();
        myFormat.setMinimumIntegerDigits( 1 );
        myFormat.setMinimumFractionDigits( 3 );
        myFormat.setMaximumFractionDigits( 3 );
        NumberFormat myFormat1 = NumberFormat.getInstance();
        myFormat1.setMinimumIntegerDigits( 2 );
        myFormat1.setMinimumFractionDigits( 0 );
        myFormat1.setMaximumFractionDigits( 0 );
        if(Y < 5) return;
        else if(Y < 12) {
            for(int q=X; q >= 1; q--) {
                logname = messages [16] + 
                        myFormat1.format(q) + messages [24] 
                        + myFormat.format( grid [flatIndexWith(q,1,X,Y)] ) 
                        + " " + myFormat.format(grid [flatIndexWith(q,2,X,Y)] ) 
                        + " " + myFormat.format( grid [flatIndexWith(q,3,X,Y)] ) 
                        + " " + myFormat.format( grid [flatIndexWith(q,4,X,Y)] ) 
                        + " " + myFormat.format( grid [flatIndexWith(q,5,X,Y)] );
                parent.log(logname );
                if(_w == true) 
                {
                    break;
                }
            }
        }
        else {
            logname = messages [23];
            parent.log(logname );
            for( int q=X; q >= 1; q-- ) {
                logname = messages [16] + myFormat1.format(q) 
                    + " " + myFormat.format( grid [flatIndexWith(q,1,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,2,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,3,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,4,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,5,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,6,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,7,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,8,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,9,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,10,X,Y)] ) 
                    + " " + myFormat.format( grid [flatIndexWith(q,11,X,Y)] )
                    + " " + myFormat.format( grid [flatIndexWith(q,12,X,Y)] );
                parent.log(logname );
                if(_w == true) 
                {
                    break;
                }
            }
        }
    }
    
    public void halt()
    {
        halted = true;
    }
    
    /**
     * Copies the interior to an unpadded row-major array while tracking its minimum and maximum.
     * It hands that array, the geometry in header order and unsetValue to GridFileIo, and writes
     * nothing if openWriter returns false. Afterwards both spill streams are closed, but spillFile
     * is kept. values must be in memory.
     */
    public void saveTo(String fileName) 
    {
        boolean _w = stopFlag;
        GridFileIo streamOut = new GridFileIo();
        streamOut.setSink( parent );
        if ( streamOut.openWriter(fileName) ) {
            float minV = 1.0e+30f;
            float maxV = -1.0e+30f;
            float[] column = new float[columns*rows];
            for ( int r=1; r <= rows; r++ ) {
                for ( int qq=1; qq <= columns; qq++ ) {
                    int path = flatIndex(qq,r);
                    column[path] = values[index(qq,r)];
                    if(column[path] < minV ) minV = column[path];
                    if(column[path] > maxV ) maxV = column[path];
                    if(_w == true) 
                    {
                        break;
                    }
                }
                if(_w == true) 
                {
                    break;
                }
            }
            streamOut.writeGridWithProgress(column, columns, rows, xMin, yMax, dx, 
                        yMin, xMax, dy, unsetValue, minV, maxV );
            streamOut.closeWriter();
            try {
                if ( spillOut != null ) {
                    spillOut.close( );
                    spillOut = null;
                }
                if ( spillIn != null ) {
                    spillIn.close( );
                    spillIn = null;
                }
            }
            catch(IOException ex) {
                parent.logError(messages [21] + ex );
            }
        }
    }
    
    /**
     * Sets the logger and temp-file manager for this grid; refine and the crop methods copy them
     * to the grids they build.
     */
    public void setContext( Logger2 base, TempFileManager tmpMgr )
    {
        parent = base;
        tempStore = tmpMgr;
    }
    
    public static void main(String[] argv) {
    }
}
