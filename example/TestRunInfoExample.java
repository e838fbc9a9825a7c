/*
 * Shows a calling test framework's use of TestRunInfo: it marks a test case run, prints
 * directories built from system properties, stores and reads back a keyed value, and shows the
 * exception raised when a required directory flag is missing.
 */
import exceptions.TestEnvNotSetException;
import vi.testenv.nodsl.base.util.info.TestRunInfo;

/**
 * What a calling test framework does with TestRunInfo. Run it against the built classes, see the
 * README.
 */
public class TestRunInfoExample
{
   public static void main( final String[] args )
   {
      // Per the tests, this also marks a daily build run when the JVM user counts as a build user,
      // and never clears it.
      TestRunInfo.setTestCaseRun( true );
      System.out.println( "test case run:       " + TestRunInfo.isTestCaseRun() );
      System.out.println( "root-cause dir:      " + TestRunInfo.getRootCauseTestFWTestResultDir( "net" ) );
      System.out.println( "test-data dir:       " + TestRunInfo.getTestDataDir( "acme", "net" ) );
      System.out.println( "short branch name:   " + TestRunInfo.getBranchNameShort() );

      TestRunInfo.addAdditionalInformation( "importedModel", "demo.xml" );
      System.out.println( "stored information:  " + TestRunInfo.getAdditionalInformationForKey( "importedModel" ) );

      try
      {
         // The returned path is discarded; the call is there for its failure path, where the
         // message names the missing -D flag and ends with its use case.
         TestRunInfo.getTestResultDataExportBaseDir( "net" );
      }
      catch ( final TestEnvNotSetException e )
      {
         System.out.println( "missing flag:        " + e.getMessage() );
      }
   }
}
