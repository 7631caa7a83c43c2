package com.grid.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

/** Stand-alone program to handle maps with a variable grid
 * aligned with the x- and y-axes.
 */
public class GridFileIo {
  Logger2 sink = null;
  BufferedWriter writer;
  public   void setSink(Logger2 s){sink = s;}

  //
     //Open a file and get statistical summary (n, min, max, xSum, ySum, zSum, etc,)
     public double[][] loadTriplesWithStats(String inFile){
      boolean poll = LevelSetGrid.stopFlag;
      ArrayList list = new ArrayList();
      try{
         FileReader inIo = new FileReader(inFile);
         BufferedReader inBuffer = new BufferedReader(inIo);
         String inLine = inBuffer.readLine();
         while(inLine != null){  //until the end of the file...
           int dim = 3;            //space for a triple (x, y, z)
           float[] element = new float[dim];
           int i = 0;
           StringTokenizer st = new StringTokenizer(inLine," ");
           while (i < dim && st.hasMoreTokens()){
             element[i] = Float.valueOf(st.nextToken()).floatValue();
         i++;
         if(poll)break;
             } //while there is another float
             list.add(element);
             inLine = inBuffer.readLine();
         if(poll)break;
       } //while there are more lines
       inBuffer.close();
       }
       catch(Exception e){
           System.err.println(messages[4] + e);
         }
     // Make a summary....
     double xsum  = 0;               //sums and sums of squares used to develop
     double ysum  = 0;               //stats
     double zsum  = 0;
     double xx  = 0;
     double yy  = 0;
     double zz  = 0;
     double xy  = 0;
     double xz  = 0;
     double yz  = 0;
     int n  = list.size();
      float   zMin =  1e30f;          //init min and max vals
      float   zMax = -1e30f;
      double xMin =  1e30;
      double xMax = -1e30;
      double yMin =  1e30;
      double yMax = -1e30;
     double[][] grid = new double[n][3]; //create space for callers grid
     for(int i = 0; i < n; i++){         //for each row in the input file
      float[] element2 = (float[])list.get(i);               //grab the next array of z-vals from the arraylist...
      //...and put the x, y and z vals....
      grid[i][0] = element2[0];
      grid[i][1] = element2[1];
      grid[i][2] = element2[2];
      //...that's in the arrayList into the callers arry of x,y,z's
      if(element2[0] < xMin)xMin = element2[0];
      if(element2[0] > xMax)xMax = element2[0];
      if(element2[1] < yMin)yMin = element2[1];
      if(element2[1] > yMax)yMax = element2[1];
      if(element2[2] < zMin)zMin = element2[2];
      if(element2[2] > zMax)zMax = element2[2];
      xsum = xsum + element2[0];
      ysum = ysum + element2[1];
      zsum = zsum + element2[2];
      xx   = xx   + element2[0] * element2[0];
      xy   = xy   + element2[0] * element2[1];
      xz   = xz   + element2[0] * element2[2];
      yy   = yy   + element2[1] * element2[1];
      yz   = yz   + element2[1] * element2[2];
      zz   = zz   + element2[2] * element2[2];
      if(poll)break;
     } //loop for each element in input file
     double NN = n;
     double xMean = xsum/NN;
     double yMean = ysum/NN;
     double zMean = zsum/NN;
     double xSD  = Math.sqrt( xx/NN - xMean*xMean);
     double ySD  = Math.sqrt( yy/NN - yMean*yMean);
     double zSD  = Math.sqrt( zz/NN - zMean*zMean);
     double rXY = ( xy/NN - xMean*yMean) / (xSD*ySD);
     double rXZ = ( xz/NN - xMean*zMean) / (xSD*zSD);
     double rYZ = ( yz/NN - yMean*zMean) / (xSD*zSD);  
  
     if (sink != null){
      sink.log("\n");
      sink.log(messages[6] + xMin + messages[2] + xMax);
      sink.log(messages[1] + yMin + messages[5] + yMax);
      sink.log(messages[0] + zMin + messages[3] + zMax);
      }
     return grid;
     }



     //Read a grid file with either 3 columns (x y z) or 2 columns (count and z, followed by count x y lines)
     public double[][] loadGrid(String inFile){
      boolean poll = LevelSetGrid.stopFlag;
      ArrayList list = new ArrayList();
      StringTokenizer st = null;
      try{
        FileReader inIo = new FileReader(inFile);
        BufferedReader inBuffer = new BufferedReader(inIo);
        String inLine = inBuffer.readLine();

      // Count the tokens of the first line to detect the column layout
      st = new StringTokenizer(inLine, messages[10]);
      int nTok = 0;  //number of tokens, avoids exceptions
      while(st.hasMoreElements() && nTok <= 3){
          st.nextToken();
          nTok++;
      if(poll)break;
          }
      // Reject unsupported column counts
      if(nTok < 2 || nTok > 3){
         sink.log(messages[9] + nTok + messages[8]);
         System.exit(0);
      }
      if(nTok == 3){    //a,b,f for each grid node
          while(inLine != null){      // until the end of the  file...
            int dim = 3;              //make space for 3 entries: x, y, and z
            double[] dElem = new double[dim];
            int i = 0;
            StringTokenizer line = new StringTokenizer(inLine," ");
            while (i < dim && line.hasMoreTokens()){
              String token = line.nextToken();
        dElem[i] = Double.valueOf(token).floatValue(); //convert str to float
              i++;
          if(poll)break;
            }
            list.add(dElem);  //list = new ArrayList() declared at top of function
            inLine = inBuffer.readLine();
        if(poll)break;
          }
         } //condition 3 columns of data (x, y, and z)
      if(nTok == 2){    //a, b for one grid node in table, and f for all
          double fZ;
          while(inLine != null){        //until the end of the file...
             int iPos = inLine.indexOf(" ");
             String sC = inLine.substring(0, iPos);
             int nAsInt = (int)Double.valueOf(sC.trim()).doubleValue();
             sC = inLine.substring(iPos + 1, inLine.length());
             fZ = Double.valueOf(sC.trim()).doubleValue();
             for(int i = 0; i < nAsInt; i++){
               int dim = 3;              //make space for 3 entries: x, y, and z
           double[] dElem = new double[dim];
           String nextLine = inBuffer.readLine();
           int jPos = nextLine.indexOf(" ");
               String sA = nextLine.substring(0, jPos);
               String sB = nextLine.substring(jPos + 1, nextLine.length());
               dElem[0] = Double.valueOf(sA.trim()).doubleValue();
               dElem[1] = Double.valueOf(sB.trim()).doubleValue();
           dElem[2]  = fZ;          
               list.add(dElem);  //list = new ArrayList() declared at top of function
           if(poll)break;
             } //loop through nAsInt lines of grid node info ('manual' add of f (=z))
             inLine = inBuffer.readLine();
         if(poll)break;
          } //until the end of file...
         } //condition of 2 o cols of data
        inBuffer.close();
     }
    catch(Exception e){sink.logError(messages[4] + e);System.exit(0);}
    //Convert list to an array that the callers expect
    int dim = list.size();
    sink.log(messages[11] + dim);
    double[][] grid = new double[dim][3];
    for(int i = 0; i < dim; i++){
      double[] dA = (double[])list.get(i);
      grid[i][0] = dA[0];
      grid[i][1] = dA[1];
      grid[i][2] = dA[2];
      if(poll)break;
      }
     return grid;
    }

     //Read in x,y points (e.g., the pinLine):
     //This version accepts either a 2 or 3-col data file, but only reads data from a 2-col one.
     public double[][] loadPairs(String inFile){
      boolean poll = LevelSetGrid.stopFlag;
      ArrayList list = new ArrayList();
        StringTokenizer st = null;
      try{
        FileReader inIo = new FileReader(inFile);
        BufferedReader inBuffer = new BufferedReader(inIo);
        String inLine = inBuffer.readLine();
        // Count the tokens of the first line to detect the column layout
        st = new StringTokenizer(inLine, messages[10]);
        int nTok = 0;  //number of tokens, avoids exceptions
        while(st.hasMoreElements() && nTok <= 3){
            st.nextToken();
            nTok++;
            if(poll)break;
          }
        if(nTok < 2 || nTok > 3){
           sink.log(messages[14] + nTok + messages[8]);
           System.exit(0);
           }
        if(nTok == 2){
            while(inLine != null){   //until the end of file...
               int dim = 2;         //make space for both x and y
               double[] elem = new double[dim];
               int i = 0;
               StringTokenizer line = new StringTokenizer(inLine," ");
               while (i < dim && line.hasMoreTokens()){
          String token = line.nextToken();     //returns (x | y)
          elem[i] = Double.valueOf(token).floatValue();  //converts str to float
                 i++;
             if(poll)break;
                }
               list.add(elem);  //elements
               inLine = inBuffer.readLine();
           if(poll)break;
              } //until the end of file...
        } //condition of 2 o cols of data
        inBuffer.close();
       }//read data
    catch(Exception e){sink.logError(messages[4] + e);System.exit(0);}
    //Convert list to an array that the callers expect (recall loadGrid())
    int dim = list.size();
    sink.log(messages[15] + dim);
    double[][] grid = new double[dim][2];
    for(int i = 0; i < dim; i++){
      double[] dA = (double[])list.get(i);
      grid[i][0] = dA[0];
      grid[i][1] = dA[1];
      if(poll)break;
      }
     return grid;
    }


    //Return an 11 x 11 grid with every value set to 10.
    public float[] blankGrid(String outFile){
      boolean poll = LevelSetGrid.stopFlag;
      float[] grid = new float[11 * 11];
      for(int i = 0; i < grid.length; i++){
      grid[i] = 10f;
          if(poll)break;
        }
      return grid;
    }


    //Write the grid to the open writer, one "x y z" line per node
    public boolean writeGrid(float[] grid, int columns, int rows,
         double xMin, double xMax, double dx,
         double yMin, double yMax, double dy){
        boolean poll = LevelSetGrid.stopFlag;
    NumberFormat formatter = NumberFormat.getInstance();
    formatter.setMinimumIntegerDigits(2);
    formatter.setMaximumIntegerDigits(10);
    formatter.setMinimumFractionDigits(4);
    formatter.setMaximumFractionDigits(4);
    formatter.setGroupingUsed(false);
    try{                            //just in case a nasty exception should occur
      for(int row = 1; row <= rows; row++){
        double x = xMin + (row - 1) * dx;
        for(int column = 1; column <= columns; column++){
          double y = yMin + (column - 1) * dy;
          double z = grid[(row - 1) * columns + column - 1];
          writer.write(" " + formatter.format(x) + " "
                           + formatter.format(y) + " "
                           +  formatter.format(z) + "\n");
          if(poll)break;
          }
        if(poll)break;
       }   //end of for-loopX (along the x axis)
      }  //end of try
    catch(IOException e){
       sink.logError(messages[13] + e);
       return false;
       }
    return true;
    }

    public boolean writePoints(double[][] xyz){
        boolean poll = LevelSetGrid.stopFlag;
    NumberFormat formatter = NumberFormat.getInstance();
    formatter.setMinimumIntegerDigits(2);
    formatter.setMaximumIntegerDigits(10);
    formatter.setMinimumFractionDigits(4);
    formatter.setMaximumFractionDigits(4);
    formatter.setGroupingUsed(false);
    try{
      for(int i = 0; i < xyz.length; i++){
      double x = xyz[i][0];
      double y = xyz[i][1];
      double z = xyz[i][2];
      writer.write(" " + formatter.format(x) + " "
               + formatter.format(y) + " "
             +  formatter.format(z) + "\n");
      if(poll)break;
     }
    }  //end of try
    catch(IOException e){
       sink.logError(messages[13] + e);
       return false;
     }
    return true;
    }


    //Write a title line into a fixed file, replacing any earlier content
    public boolean createEmptyFile(String[] args){
    try{
        FileOutputStream fos = new FileOutputStream(messages[21]);
        PrintStream ps = new PrintStream(fos);
        ps.println(messages[20]);
        ps.close();
     }
     catch(Exception e){sink.logError(messages[19] + e); return false; }
    return true;
    }

    public boolean openWriter(String what){
    try{
       writer = new BufferedWriter(new FileWriter(what));
    return true;
    }
    catch(IOException e){
        sink.logError(messages[7] + e);
    return false;
      }
    }

    public boolean closeWriter(){
    try{
        writer.close();
    }
    catch(IOException e){
        sink.logError(messages[12] + e);
    return false;
    }
        writer = null;
        return true;
    }

    //Write a series of z values at a fixed x, with y stepping by dy from y0;
    //values equal to zBlank are written as -1
    public boolean writeSeries(double x, double y0, double dy,
                           float[] z, float zBlank, boolean doBlanks){
        boolean poll = LevelSetGrid.stopFlag;
    NumberFormat formatter = NumberFormat.getInstance();
    formatter.setMinimumIntegerDigits(10);
    formatter.setMaximumIntegerDigits(10);
    formatter.setMinimumFractionDigits(6);
    formatter.setMaximumFractionDigits(6);
    formatter.setGroupingUsed(false);
    float x1 = (float)x;
    try{
      for(int iZ = 0; iZ < z.length; iZ++){
        float y1 = (float)(y0 +  iZ * dy);
         float z1 = z[iZ];
        if(z1 == zBlank){
              z1 = -1.0f;
            }
        writer.write(formatter.format(x1) + messages[17]
                 + formatter.format(y1) + messages[18]
                 +  formatter.format(z1));
        writer.newLine();
        if(poll)break;
       }
    }  //end of try
    catch(IOException e){
         sink.logError(e.toString());
         return false;
    }
    return true;
    }


    //Write the grid like writeGrid(), reporting progress every tenth of the rows;
    //values equal to blank are written as -1
    public boolean writeGridWithProgress( float[] grid, int columns, int rows,
                  double xMin, double xMax, double dx,
                  double yMin, double yMax, double dy,
                  float blank, float minZ, float maxZ){
        boolean poll = LevelSetGrid.stopFlag;
    NumberFormat formatter = NumberFormat.getInstance();
    formatter.setMinimumIntegerDigits(10);
    formatter.setMaximumIntegerDigits(10);
    formatter.setMinimumFractionDigits(6);
    formatter.setMaximumFractionDigits(6);
    formatter.setGroupingUsed(false);
    int delta = rows/10;
    if(delta == 0) delta = 1;
    int vol = 1;
    sink.log(messages[29]);

    try{
      for(int row = 1; row <= rows; row++){
        float x = (float)(xMin + (row - 1) * dx);
        for(int column = 1; column <= columns; column++){
          float y = (float)(yMin + (column - 1) * dy);
          float z = grid[(row - 1) * columns + column - 1];
          if(z == blank){
            z = -1.0f;
          }
          //write one "x y z" line per node, no newline after the last one
          writer.write(formatter.format(x) + " "
                      + formatter.format(y) + " "
                       +  formatter.format(z));
          if(row != rows || column != columns){
          writer.newLine();
          }
          if(poll)break;
         } //for each column of the grid, changing more rapidly than row
    if(row/delta * delta == row){
          progress: {
            if(vol == 1){
              sink.log(messages[28] + vol + messages[22]);
              if(!poll)break progress;
            }
            if(vol == 10){
               sink.log(messages[24] + vol + messages[27]);
               if(!poll)break progress;
             }
            sink.log(messages[24] + vol + messages[23]);
          }
          vol++;
        }  //hit  tens?
    if(poll)break;
       } //for row, seen as rows of grid, changing less rapidly than col
      }  //end of try
    catch(IOException e){
       sink.logError(messages[26] + e);
       return false;
    }
    sink.log(messages[25]);
    return true;
    }


    public GridFileIo (){}

  public GridFileIo(Logger2 xlog){sink = xlog;}



  public static void  main(String[] args){
      GridFileIo grx = new GridFileIo(new Logger2());
      String fileStr = messages[16];
      grx.loadTriplesWithStats(fileStr);

      //if needed create blank grid:
        grx.blankGrid(fileStr);
  }



    private static final String[] messages;
    static {
      String[] table = new String[30];
      String[] target = table;
      int slot = 0;
      String encoded = "4SLBi#S";
      int step = -1;
      decode:
      while (true) {
        int current = step;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int pos = 0;
        int limit = length;
        char[] buffer = chars;
        int phase;
        if (length <= 1) {
          phase = 0;
        } else {
          phase = 1;
        }
        while (true) {
          if (phase == 0) {
            char[] work = buffer;
            int at = pos;
            while (true) {
              char c = work[at];
              int key;
              switch (pos % 5) {
              case 0:
                key = 78;
                break;
              case 1:
                key = 115;
                break;
              case 2:
                key = 42;
                break;
              case 3:
                key = 48;
                break;
              default:
                key = 6;
                break;
              }
              work[at] = (char)(c ^ key);
              pos++;
              if (limit != 0) {
                break;
              }
              work = buffer;
              at = limit;
            }
            phase = 1;
            continue;
          }
          if (limit <= pos) {
            String decoded = new String(buffer).intern();
            switch (current) {
            case 0:
              target[slot] = decoded; target = table; slot = 2; encoded = "n\007E\020"; step = 1;
              continue decode;
            case 1:
              target[slot] = decoded; target = table; slot = 3; encoded = "n\007E\020"; step = 2;
              continue decode;
            case 2:
              target[slot] = decoded; target = table; slot = 4; encoded = "\015\034_\\bn\035ED&<\026KT&:\033O\020`'\037O\012&"; step = 3;
              continue decode;
            case 3:
              target[slot] = decoded; target = table; slot = 5; encoded = "n\007E\020"; step = 4;
              continue decode;
            case 4:
              target[slot] = decoded; target = table; slot = 6; encoded = "6SLBi#S"; step = 5;
              continue decode;
            case 5:
              target[slot] = decoded; target = table; slot = 7; encoded = "\015\034_\\bn\035ED&!\003O^&:\033O\020`'\037O\020`!\001\012Gt'\007C^atS"; step = 6;
              continue decode;
            case 6:
              target[slot] = decoded; target = table; slot = 8; encoded = "n\020E\\s#\035Y\020.|SEB&}SOHv+\020^Ubg"; step = 7;
              continue decode;
            case 7:
              target[slot] = decoded; target = table; slot = 9; encoded = "\017SMBo*SLYj+S]Yr&S"; step = 8;
              continue decode;
            case 8:
              target[slot] = decoded; target = table; slot = 10; encoded = "n"; step = 9;
              continue decode;
            case 9:
              target[slot] = decoded; target = table; slot = 11; encoded = "\011\001CT& \034NUun\001OQbtS"; step = 10;
              continue decode;
            case 10:
              target[slot] = decoded; target = table; slot = 12; encoded = "\015\034_\\bn\035ED&-\037ECcn\007BU&(\032FU<n"; step = 11;
              continue decode;
            case 11:
              target[slot] = decoded; target = table; slot = 13; encoded = "\015\034_\\bn\035ED&9\001CDcn\007BU&(\032FU<n"; step = 12;
              continue decode;
            case 12:
              target[slot] = decoded; target = table; slot = 14; encoded = "\017SFYh+SLYj+S]Yr&S"; step = 13;
              continue decode;
            case 13:
              target[slot] = decoded; target = table; slot = 15; encoded = "\002\032DU&>\034C^r=SXUg*I\012"; step = 14;
              continue decode;
            case 14:
              target[slot] = decoded; target = table; slot = 16; encoded = ">\034C^r=]RI|"; step = 15;
              continue decode;
            case 15:
              target[slot] = decoded; target = table; slot = 17; encoded = "n"; step = 16;
              continue decode;
            case 16:
              target[slot] = decoded; target = table; slot = 18; encoded = "n"; step = 17;
              continue decode;
            case 17:
              target[slot] = decoded; target = table; slot = 19; encoded = "\015\034_\\bn\035ED&-\001OQr+S^Xcn\025C\\ctS"; step = 18;
              continue decode;
            case 18:
              target[slot] = decoded; target = table; slot = 20; encoded = "6SS\020|"; step = 19;
              continue decode;
            case 19:
              target[slot] = decoded; target = table; slot = 21; encoded = "+\036ZD\177`\013SJ"; step = 20;
              continue decode;
            case 20:
              target[slot] = decoded; target = table; slot = 22; encoded = "~V\012_`n\007BU&)\001CT&9\001CDr+\035"; step = 21;
              continue decode;
            case 21:
              target[slot] = decoded; target = table; slot = 23; encoded = "~V"; step = 22;
              continue decode;
            case 22:
              target[slot] = decoded; target = table; slot = 24; encoded = "\031\001CDr+\035\012"; step = 23;
              continue decode;
            case 23:
              target[slot] = decoded; target = table; slot = 25; encoded = "\011\001CT&9\001CDr+\035"; step = 24;
              continue decode;
            case 24:
              target[slot] = decoded; target = table; slot = 26; encoded = "\015\034_\\bn\035ED&9\001CDcn\007BU&)\001CT<n"; step = 25;
              continue decode;
            case 25:
              target[slot] = decoded; target = table; slot = 27; encoded = "~V\006\020b!\035O"; step = 26;
              continue decode;
            case 26:
              target[slot] = decoded; target = table; slot = 28; encoded = "\031\001CDr+\035\012"; step = 27;
              continue decode;
            case 27:
              target[slot] = decoded; target = table; slot = 29; encoded = "\031\001CDo \024\012Dn+SMBo*"; step = 28;
              continue decode;
            case 28:
              target[slot] = decoded; messages = table;
              break decode;
            default:
              target[slot] = decoded; target = table; slot = 1; encoded = "7SLBi#S"; step = 0;
              continue decode;
            }
          }
          phase = 0;
        }
      }
    }
  }
