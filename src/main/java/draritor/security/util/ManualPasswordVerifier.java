package draritor.security.util;

import draritor.security.encoding.DraritorPasswordEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Simply use from the command line to verify if two passwords are same whereby the first password is encoded. 
 */
public class ManualPasswordVerifier {
    
    /** Shared reader so that buffered input is not lost between prompts. */
    private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));
    
    public static void main(String[] args) throws IOException {
        DraritorPasswordEncoder enc = new DraritorPasswordEncoder();
        
        // The salt is the UTF-8 bytes of the trimmed line, passed unchanged to the check.
        byte salt[] = read("Static salt=").getBytes("UTF-8");
        String encodedPassword = read("Encoded password=");
        String plainPassword = read("Plain password=");
        
        boolean validity = enc.isPasswordValid(encodedPassword, plainPassword, salt);
        System.out.println("Correct plain password? "+validity);
        // Exit status 0 means a match and 1 means no match, for use in scripts.
        System.exit(validity?0:1);
    }
    
    private static String read(String prompt) throws IOException {
        System.out.print(prompt);
        String line = IN.readLine();
        if (line != null) {
            return line.trim();
        }
        // End of input yields an empty string, never null.
        return "";
    }
}
