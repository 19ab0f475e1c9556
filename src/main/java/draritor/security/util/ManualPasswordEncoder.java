package draritor.security.util;

import draritor.security.authentication.SaltProvider;
import draritor.security.encoding.DraritorPasswordEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Simply use from the command line to generate encoded password from the plain password that can be used in the {@link Credential} DB table and test it.
 */
public class ManualPasswordEncoder {
    
    /** Shared reader so that buffered input is not lost between prompts. */
    private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));
    
    public static void main(String[] args) throws IOException {
        DraritorPasswordEncoder enc = new DraritorPasswordEncoder();
        
        // The salt is the UTF-8 bytes of the trimmed line.
        byte salt[] = read("Static salt=").getBytes("UTF-8");
        String plainPassword = read("Plain password=");
        
        System.out.println("Base64 encoded hashed password is (next line):");
        String encodedPassword = enc.encodePassword(plainPassword, SaltProvider.getNewSalt(salt));

        System.out.println(encodedPassword);
        
        boolean validity = enc.isPasswordValid(encodedPassword, plainPassword, salt);
        System.out.println("Valid? "+validity);
        // Exit status 0 means the new encoding verified and 1 means it did not, so scripts can
        // test the result.
        System.exit(validity?0:1);
    }
    
    private static String read(String prompt) throws IOException {
        System.out.print(prompt);
        String line = IN.readLine();
        if (line != null) {
            return line.trim();
        }
        // End of input yields an empty string rather than null, so callers need no null check.
        return "";
    }
}
