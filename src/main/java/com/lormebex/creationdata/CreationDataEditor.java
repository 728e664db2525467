/*
 * Reads an input path from an -inFile or -i argument, loads it into a CreationData, prints the
 * loaded array's length and then runs a console loop that shows or sets the id, data and two light
 * values of one block, or counts how often each id occurs. main calls editorLoop only when loading
 * succeeds. editorLoop lowercases every line it reads and stops on 'exit'. Arguments for getblock
 * and setblock come from getIntArray, and every value printed is read back through the
 * CreationData getters, masked to 0..255.
 */
package com.lormebex.creationdata;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.zip.DataFormatException;

public class CreationDataEditor {
    public static void main(String args[]) throws IOException, DataFormatException
    {
        String inFileName = "";
        
        // The loop stops one short of the end so that args[i + 1] always exists; a trailing -i
        // with no path is ignored and leaves the name empty. A repeated flag lets the later path
        // win, and flags match case-sensitively.
        for(int i = 0; i < args.length - 1; i++)
        {
            if(args[i].equals("-inFile") || args[i].equals("-i"))
            {
                inFileName = args[i + 1];
                // Skips the consumed path so it is not tested as a flag.
                i++;
            }
        }
        boolean error = false;
        // Also true when the value after the flag is itself an empty string.
        if(inFileName.equals(""))
        {
            System.out.println("-ERROR- You must provide an input file! '-inFile [path to input file]'");
            error = true;
        }
        if(!error) {
            System.out.println("inFile = \"" + inFileName + "\"");
            CreationData cdIn = new CreationData();
            // On a false return only an error line is printed and editorLoop never runs.
            if(cdIn.loadDataArrayFromFile(new File(inFileName))) {
                System.out.println("Successfully loaded input creation file.");
                System.out.println("Uncompressed length = " + cdIn.getDataArray().length);
                editorLoop(cdIn);
            }
            else
            {
                System.out.println("-ERROR- Failed to read input creation file!");
            }
        }
    }
    
    public static void editorLoop(CreationData cd) {
        Scanner scan = new Scanner(System.in);
        
        boolean exit = false;
        while(!exit) {
            System.out.print("\nPlease type a command or type \"help\":");
            // Lowercasing lets 'GetBlock(1,2,3)' match. When input ends, nextLine throws
            // NoSuchElementException instead of returning.
            String command = scan.nextLine().toLowerCase();
            // Only bare words match here. Commands with arguments reach the startsWith checks
            // below, and an unknown line prints nothing and prompts again.
            switch(command) {
                case "help":
                    System.out.println("---------Help---------");
                    System.out.println("'exit' to exit");
                    System.out.println("'help' for this menu");
                    System.out.println("'getblock(x, y, z)' to get the info of a block");
                    System.out.println("'setblock(x, y, z, id, data, skylight, blocklight)' to set the info of a block");
                    System.out.println("'idcounts' to get the counts of all the ids");
                    System.out.println("----------------------");
                    break;
                    
                case "exit":
                    exit = true;
                    break;
                    
                case "idcounts":
                    // Indexed by the unsigned id, so a stored byte of -1 is counted under 255.
                    int[] ids = new int[256];
                    for(int x = 0; x < cd.getDimX(); x++) {
                        for(int y = 0; y < cd.getDimY(); y++) {
                            for(int z = 0; z < cd.getDimZ(); z++) {
                                int id = cd.getId(x, y, z) & 0xFF;
                                if(id < 256) {
                                    ids[id]++;
                                }
                            }
                        }
                    }
                    // Prints only ids that occur, in ascending order.
                    for(int i = 0; i < ids.length; i++) {
                        if(ids[i] != 0) {
                            System.out.println("ID[" + i + "] = " + ids[i]);
                        }
                    }
                    break;
            }
            if(command.startsWith("getblock")) {
                int[] args = getIntArray(command);
                // Values past the third are ignored; an unparsable command yields an empty array
                // and lands here.
                if(args.length < 3) {
                    System.out.println("Invalid number of arguments! Try 'getblock(x, y, z)'");
                }
                else {
                    int x = args[0];
                    int y = args[1];
                    int z = args[2];
                    
                    System.out.println("Block at position (" + x + ", " + y + ", " + z + "):");
                    System.out.println("Id = " + (cd.getId(x, y, z) & 0xFF));
                    System.out.println("Data = " + (cd.getData(x, y, z) & 0xFF));
                    System.out.println("SkyLight = " + (cd.getSkyLight(x, y, z) & 0xFF));
                    System.out.println("BlockLight = " + (cd.getBlockLight(x, y, z) & 0xFF));
                }
            }
            if(command.startsWith("setblock")) {
                int[] args = getIntArray(command);
                if(args.length < 7) {
                    System.out.println("Invalid number of arguments! Try 'setblock(x, y, z, id, data, skylight, blocklight)'");
                }
                else {
                    int x = args[0];
                    int y = args[1];
                    int z = args[2];
                    // The cast keeps the low 8 bits, so 300 is stored as 44 and -1 prints back as
                    // 255.
                    byte id = (byte) args[3];
                    byte data = (byte) args[4];
                    byte skyLight = (byte) args[5];
                    byte blockLight = (byte) args[6];
                    
                    cd.setId(x, y, z, id);
                    cd.setData(x, y, z, data);
                    cd.setSkyLight(x, y, z, skyLight);
                    cd.setBlockLight(x, y, z, blockLight);
                    
                    System.out.println("Set block at position (" + x + ", " + y + ", " + z + ") to:");
                    // Values are read back rather than echoed, so the output shows what the
                    // setters actually stored.
                    System.out.println("Id = " + (cd.getId(x, y, z) & 0xFF));
                    System.out.println("Data = " + (cd.getData(x, y, z) & 0xFF));
                    System.out.println("SkyLight = " + (cd.getSkyLight(x, y, z) & 0xFF));
                    System.out.println("BlockLight = " + (cd.getBlockLight(x, y, z) & 0xFF));
                }
            }
        }
        
        // Closing the Scanner also closes System.in.
        scan.close();
    }
    
    /**
     * Splits on commas and strips every character that is not a digit, '.' or '-'. "setblock(1, 2, 3"
     * gives 1, 2, 3, because the command names hold no digits. Minus signs stay, so -5 reads as -5.
     * A piece left empty, as with plain "getblock", or one holding a '.', gives no numbers at all,
     * so the command reports a wrong number of arguments and the editor goes on.
     */
    public static int[] getIntArray(String command) {
        String[] strArray = command.split(",");
        int[] intArray = new int[strArray.length];
        for(int i = 0; i < strArray.length; i++) {
            try {
                intArray[i] = Integer.parseInt(strArray[i].replaceAll("[^\\d.-]", ""));
            } catch(NumberFormatException e) {
                return new int[0];
            }
        }
        return intArray;
    }
}
