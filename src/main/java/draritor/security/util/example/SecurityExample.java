package draritor.security.util.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Logs in the users read from standard input, one "username password" a line, through a Spring
 * context's authenticationManager, and asks its accessDecisionManager for each config attribute.
 * The first argument is the context's location (a path relative to the working directory, file:
 * followed by an absolute path, or classpath:...), the rest are the config attributes, e.g. manager
 * or hasRole('privilege-1').
 */
public class SecurityExample {

    public static void main(String[] args) throws IOException {
        FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(args[0]);
        AuthenticationManager authenticationManager = context.getBean("authenticationManager", AuthenticationManager.class);
        AccessDecisionManager accessDecisionManager = context.getBean("accessDecisionManager", AccessDecisionManager.class);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] userPassword = line.trim().split("\\s+", 2);
            if (userPassword.length < 2) {
                continue;
            }
            Authentication authentication;
            try {
                authentication = authenticationManager.authenticate(
                        new UsernamePasswordAuthenticationToken(userPassword[0], userPassword[1]));
            } catch (AuthenticationException e) {
                System.out.println(userPassword[0] + ": refused, " + e.getClass().getSimpleName() + ": " + e.getMessage());
                continue;
            }
            System.out.println(userPassword[0] + ": authenticated as " + authentication.getName() + " with "
                    + authentication.getAuthorities());
            for (int i = 1; i < args.length; i++) {
                String decision = "granted";
                try {
                    accessDecisionManager.decide(authentication, null, SecurityConfig.createList(args[i]));
                } catch (AccessDeniedException e) {
                    decision = "denied";
                }
                System.out.println("  " + args[i] + ": " + decision);
            }
        }
        context.close();
    }
}
