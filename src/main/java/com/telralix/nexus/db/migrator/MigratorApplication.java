/*
 * Entry point of a command-line migrator. It asks for confirmation unless "--yes" or "-y" is
 * given, then rewrites the raw arguments into key=value job parameters. It logs the JVM and
 * migrator arguments, with any Postgres password masked, and records in a static field whether
 * this is a dev migration. It then runs the Spring Boot context and exits the process with the
 * context's exit code. The flag is set before the context starts, so isDevMigration() returns its
 * final value while the context runs.
 */
package com.telralix.nexus.db.migrator;

import com.telralix.nexus.db.migrator.config.Constants;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
@Slf4j
public class MigratorApplication
{

  private static final String CONTENT_MIGRATION_JOB_PARAMETER = "--content_migration";

  private static final String HEALTH_CHECK_JOB_PARAMETER = "--healthcheck";

  private static final String FORCE_JOB_PARAMETER = "--force";

  private static final String MIGRATE_DEV_JOB_PARAMETER = "migrate_dev";

  private static final String SAVE_MIGRATION_FILES = "--save_migration_files";

  private static final String YES_PROMPTED = "--yes";

  private static final String Y_PROMPTED = "-y";

  private static final String PASSWORD_PARAMETER = "password=";

  private static final String PASSWORD_PARAMETER_WITH_OBFUSCATED_VALUE = "password=****";

  private static final String URI_PARAMETER_DELIMITER = "&";

  /**
   * Written once in main before the context starts and read through isDevMigration().
   */
  private static boolean isDevMigration = false;

  public static void main(String[] args) {
    List<String> arguments = new ArrayList<>(Arrays.asList(args));

    // start up warning
    boolean yesPrompted = arguments.contains(YES_PROMPTED) || arguments.contains(Y_PROMPTED);
    startupWarning(yesPrompted);

    // Only the exact bare flag is replaced with "--healthcheck=true"; an argument such as
    // "--healthcheck=false" is not an exact match and is left unchanged.
    if (arguments.contains(HEALTH_CHECK_JOB_PARAMETER)) {
      log.info("{} parameter is present. Setting it to true and start health check process", HEALTH_CHECK_JOB_PARAMETER);
      arguments.remove(HEALTH_CHECK_JOB_PARAMETER);
      arguments.add(HEALTH_CHECK_JOB_PARAMETER + "=" + Boolean.TRUE);
    }

    // The match is by substring, so "--save_migration_files=false" also triggers this, and
    // "--save_migration_files=true" is appended after it.
    if (arguments.stream().anyMatch(arg -> arg.contains(SAVE_MIGRATION_FILES))) {
      log.info("{} parameter is present. Setting it to true", SAVE_MIGRATION_FILES);
      arguments.add(SAVE_MIGRATION_FILES + "=" + Boolean.TRUE);
    }

    // Content migration defaults to on: "--content_migration=true" is added only when no argument
    // mentions the parameter at all.
    if (arguments.stream().noneMatch(arg -> arg.contains(CONTENT_MIGRATION_JOB_PARAMETER))) {
      log.info("{} parameter is absent. Setting it to true.", CONTENT_MIGRATION_JOB_PARAMETER);
      arguments.add(CONTENT_MIGRATION_JOB_PARAMETER + "=" + Boolean.TRUE.toString());
    }

    // Only the exact text "--force=true" counts, so any other form, including a bare "--force",
    // gets "--force=false" appended.
    if (arguments.stream().noneMatch(arg -> arg.contains(FORCE_JOB_PARAMETER + "=" + Boolean.TRUE.toString()))) {
      log.info("Force parameter wasn't found. Setting it to false by default.");
      arguments.add(FORCE_JOB_PARAMETER + "=" + Boolean.FALSE.toString());
    }

    // The parameter is reassigned so that Spring receives the rewritten list rather than the
    // original array.
    args = arguments.toArray(new String[]{});

    logRuntimeInfo(arguments);

    // True when an argument contains both "migrate_dev" and "true", e.g. "--migrate_dev=true";
    // "--migrate_dev=false" gives false.
    isDevMigration =
        arguments.stream().filter(e -> e.contains(MIGRATE_DEV_JOB_PARAMETER)).anyMatch(e -> e.contains(Boolean.TRUE.toString()));
    if (isDevMigration) {
      log.info("This is a dev migration. All supported formats will be migrated.");
    }

    ConfigurableApplicationContext context = SpringApplication.run(MigratorApplication.class, args);
    // Closes the context and returns its exit code, which System.exit then hands back to the
    // shell.
    int status = SpringApplication.exit(context);
    System.exit(status);
  }

  /**
   * Reads one line from standard input; any answer other than "y" or "Y" ends the process with
   * status 0 before Spring starts.
   */
  private static void startupWarning(boolean yesPrompted) {
    log.warn("Please ensure any Nexus Repository instance has been gracefully shut down before proceeding.");
    if (yesPrompted) {
      return;
    }
    log.info("Do you want to continue [y/n]?");
    Scanner input = new Scanner(System.in);
    String answer = input.nextLine();
    if (!"y".equalsIgnoreCase(answer)) {
      log.info("Migration was canceled");
      System.exit(0);
    }
  }

  /**
   * If flag is set to true it means that we need to run all migrations available
   *
   * @return true if this is a dev migration
   */
  public static boolean isDevMigration() {
    return isDevMigration;
  }

  private static void logRuntimeInfo(final List<String> arguments) {
    log.info(Constants.INFO_DELIMITER);
    log.info("Java version: {} {}", System.getProperty("java.vendor"), System.getProperty("java.version"));

    String anonymizedArguments = arguments.stream()
        .map(MigratorApplication::anonymizeArgument)
        .collect(Collectors.joining(" "));
    List<String> jvmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
    log.info("JVM arguments: {}", String.join(" ", jvmArguments));
    log.info("Migrator arguments: {}", anonymizedArguments);

    log.info(Constants.INFO_DELIMITER);
  }

  /**
   * Only arguments that contain both the Postgres URL parameter name and "password=" are changed;
   * all others are returned as they are.
   */
  private static String anonymizeArgument(final String argument) {
    if (argument.contains(Constants.JOB_PARAM_POSTGRES_URL) && argument.contains(PASSWORD_PARAMETER)) {
      //we need to avoid logging the password
      String passwordParameterAndRemainingUri = argument.substring(argument.indexOf(PASSWORD_PARAMETER));
      int endOfPasswordIndex;
      // parameter could be in the middle of uri so we need to find it's end
      if (passwordParameterAndRemainingUri.contains(URI_PARAMETER_DELIMITER)) {
        // For "...?user=a&password=secret&ssl=true", the slice runs up to the first "&", giving
        // "password=secret".
        endOfPasswordIndex = passwordParameterAndRemainingUri.indexOf(URI_PARAMETER_DELIMITER);
      }
      else {
        // When the password is the last query parameter, its value runs to the end of the
        // argument.
        endOfPasswordIndex = passwordParameterAndRemainingUri.length();
      }
      String passwordParameterAndValue = passwordParameterAndRemainingUri.substring(0, endOfPasswordIndex);
      // Every occurrence of the slice is replaced with "password=****", so the rest of the URI is
      // unchanged in the log.
      return argument.replace(passwordParameterAndValue, PASSWORD_PARAMETER_WITH_OBFUSCATED_VALUE);
    }
    return argument;
  }

}
