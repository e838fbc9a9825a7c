package vi.testenv.nodsl.base.util.info;

import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.CODE_BASE_BRANCH_NAME;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.CODE_BASE_BRANCH_NAME_USECASE;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.ROOT_CAUSES_TEST_RESULT_BASE_DIR;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.ROOT_CAUSES_TEST_RESULT_BASE_DIR_USECASE;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.TEST_DATA_BASE_DIR;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.TEST_DATA_BASE_DIR_USECASE;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.TEST_RESULT_DATA_EXPORT_BASE_DIR;
import static vi.testenv.nodsl.base.util.info.TestRunInfoConstants.TEST_RESULT_DATA_EXPORT_BASE_DIR_USECASE;

import exceptions.TestEnvNotSetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public final class TestRunInfo
{

   /**
    * Boolean.getBoolean is true only if the system property equals "true", ignoring case. It is
    * read once at class load and can later be changed by setTestCaseRun.
    */
   private static boolean _testCaseRun = Boolean.getBoolean( "isTestCaseRun" );

   /**
    * Defaults to true, so isJUnit5TestExecuting stays false until setLegacyTestCase(false) is
    * called.
    */
   private static boolean _legacyTestCase = true;

   private static boolean _skipPostMigrationSteps = Boolean.getBoolean( "isSkipPostMigrationSteps" );

   private static boolean _isDiagramRenderingTestRunning = false;

   // Determines if test is running in GUI mode
   private static final boolean IS_GUI_TEST_RUN = Boolean.getBoolean( "isGUITestRun" );

   /**
    * Created on the first add and set back to null by clearAdditionalInformation. The getters
    * treat null as empty.
    */
   private static HashMap<Object, Object> _additionalInformation = null;

   private static HashMap<Object, Collection<Object>> _additionalInformationCollection = null;

   /**
    * Defaults to NO_OPTION until a test sets another JOptionPane value.
    */
   private static int _testCaseShutdownDialogReturnValue = JOptionPane.NO_OPTION;

   private static boolean _isTestInitializationOfInitialModel = true;

   private static boolean _dailybuildRun = false;

   private static final String BRANCH_SHORT_NAME_IDENTIFIER = "_V";

   private static final String BRANCH_SHORT_NAME_PREFIX = "V";

   private TestRunInfo()
   {

   }

   /**
    * Called during a test case run or not?
    * @return <code>true</code> yes (application run during a testcase), <code>false</code>otherwise
    */
   @Deprecated
   public static boolean isTestCaseRun()
   {
      return _testCaseRun;
   }

   /**
    * Should to skip post migration steps?
    */
   public static boolean isSkipPostMigrationSteps()
   {
      return _skipPostMigrationSteps;
   }

   public static boolean isDiagramRenderingTestRunning()
   {
      return _isDiagramRenderingTestRunning;
   }

   public static void setDiagramRenderingTestRunning( final boolean isDiagramRenderingTestRunning )
   {
      _isDiagramRenderingTestRunning = isDiagramRenderingTestRunning;
   }

   public static void setTestCaseRun( final boolean testCaseRun )
   {
      // Setting false leaves _dailybuildRun as it was. Only a true value can switch it on.
      _testCaseRun = testCaseRun;

      if ( !testCaseRun )
      {
         return;
      }

      final String username = System.getProperty( "user.name" );
      // The user.name property is compared ignoring case against the two build user names.
      if ( "svc-build-agent".equalsIgnoreCase( username ) || "tester".equalsIgnoreCase( username ) )
      {
         // known daily build user
         _dailybuildRun = true;
      }
   }

   /**
    * Set skipping post migration steps boolean
    * @param skipPostMigrationSteps
    */
   public static void setSkipPostMigrationSteps( final boolean skipPostMigrationSteps )
   {
      _skipPostMigrationSteps = skipPostMigrationSteps;
   }

   /**
    * Adds additional information which is relevant for the test run.<br>
    * E.g. Some test steps need to store some information which are required later in the test
    * case. This method makes it easier to store some extra information for a
    *    kind of publisher-subscriber usage.
    * @param key
    * @param value
    */
   public static synchronized void addAdditionalInformation( final Object key, final Object value )
   {
      if ( _additionalInformation == null )
      {
         _additionalInformation = new HashMap<>();
      }

      _additionalInformation.put( key, value );
   }

   /**
    * Adds additional information to collection associated with key.<br>
    * @see {@link TestRunInfo#addAdditionalInformation(Object, Object)}
    * @param key
    * @param value
    */
   public static synchronized void addAdditionalInformationCollection( final Object key, final Object value )
   {
      if ( _additionalInformationCollection == null )
      {
         _additionalInformationCollection = new HashMap<>();
      }
      // Each key keeps its own list. Duplicate values are kept in insertion order.
      Collection<Object> list = _additionalInformationCollection.get( key );
      if ( list == null )
      {
         list = new ArrayList<>();
         _additionalInformationCollection.put( key, list );
      }

      list.add( value );
   }

   /**
    * Adds <b>all</b> map elements to additional information for test run
    * @see {@link TestRunInfo#addAdditionalInformation(Object, Object)}
    */
   public static synchronized void addAdditionalInformation( final Map<Object, Object> mapWithElements )
   {
      if ( _additionalInformation == null )
      {
         _additionalInformation = new HashMap<>();
      }

      // Existing keys are overwritten by the new values. A null map makes HashMap.putAll throw
      // NullPointerException.
      _additionalInformation.putAll( mapWithElements );
   }

   /**
    * Get additional information i.e. element-value for the key
    * @param key
    * @see {@link TestRunInfo#addAdditionalInformation(Object, Object)}
    * @return element associated with key
    */
   public static synchronized Object getAdditionalInformationForKey( final Object key )
   {
      // Returns null for an unknown key, for a key stored with a null value, and when nothing was
      // added since the last clear.
      if ( _additionalInformation != null )
      {
         return _additionalInformation.get( key );
      }

      return null;
   }

   /**
    * Returns collection of information
    * @param key
    * @return List if elements associated with the key or empty list
    */
   public static synchronized Collection<Object> getAdditionalInformationForKeyCollection( final Object key )
   {
      if ( _additionalInformationCollection != null )
      {
         final Collection<Object> values = _additionalInformationCollection.get( key );
         // The stored list itself is returned, so changes a caller makes show up for later
         // readers. The empty list is immutable, and adding to it throws
         // UnsupportedOperationException.
         return values != null ? values : Collections.emptyList();
      }

      return Collections.emptyList();
   }

   /**
    * Clears all additional information (helpful in tests, because in productive environment the
    * application is executed once)
    */
   public static synchronized void clearAdditionalInformation()
   {
      if ( _additionalInformation != null )
      {
         _additionalInformation.clear();
         // Set to null so the next add starts with a fresh map.
         _additionalInformation = null;
      }
   }

   /**
    * Clears all additional information which is stored as collections
    */
   public static synchronized void clearAdditionalInformationCollection()
   {
      if ( _additionalInformationCollection != null )
      {
         _additionalInformationCollection.clear();
         _additionalInformationCollection = null;
      }
   }

   /**
    * @return True for a GUI test run, otherwise False.
    */
   public static boolean isGUITestRun()
   {
      return IS_GUI_TEST_RUN;
   }

   /**
    * @return The testCaseShutdownDialogReturnValue.
    */
   public static int getTestCaseShutdownDialogReturnValue()
   {
      return _testCaseShutdownDialogReturnValue;
   }

   /**
    * Sets the return value for the automatically closing M2R dialog (ShutdownDialog) for M2R test
    * cases.
    * @param testCaseShutdownDialogReturnValue The return value passed to this dialog.
    * @see JOptionPane Values used for the returnValue parameter:
    *      <ul>
    *      <li>JOptionPane.YES_OPTION</li>
    *      <li>JOptionPane.NO_OPTION</li>
    *      <li>JOptionPane.CANCEL_OPTION</li>
    *      </ul>
    */
   public static void setTestCaseShutdownDialogReturnValue( final int testCaseShutdownDialogReturnValue )
   {
      _testCaseShutdownDialogReturnValue = testCaseShutdownDialogReturnValue;
   }

   /**
    * Getter to check, if test is a daily build run.
    * @return dailybuild run active
    */
   @Deprecated
   public static boolean isDailybuildRun()
   {
      return _dailybuildRun;
   }

   /**
    * Setter for daily build run
    * @param theDailybuildRun
    */
   public static void setDailybuildRun( final boolean theDailybuildRun )
   {
      _dailybuildRun = theDailybuildRun;
   }

   /**
    * Returns the base directory for unittest branch and domain
    */
   public static String getRootCauseTestFWTestResultDir( final String domain )
   {
      // Both properties must be set, or TestEnvNotSetException is thrown. The branch name is read
      // first. Example: base "D:/rc", domain "net", branch "V4" gives "D:/rc/net/V4/".
      final String rootCauseBranchName = getRootCausesTestResultBaseBranchName();
      final String resultingTestResultBaseDir = getRootCausesTestResultBaseDir();
      return resultingTestResultBaseDir + "/" + domain + "/" + rootCauseBranchName + "/";
   }

   /**
    * Returns the base directory for testdata branch, customer and domain
    */
   public static String getTestDataDir( final String customer, final String domain )
   {
      final String testDataBaseBranchName = getBranchName();
      final String testDataBaseDir = getTestDataBaseDir();
      // Segment order here is customer, branch, domain. The other path builders put the domain
      // before the branch. Example: "D:/td/acme/V4/net/".
      return testDataBaseDir + "/" + customer + "/" + testDataBaseBranchName + "/" + domain + "/";
   }

   /**
    * Returns the base directory for the test framework stored at the team system
    */
   private static String getRootCausesTestResultBaseDir()
   {
      return getTestEnvForUsecase( ROOT_CAUSES_TEST_RESULT_BASE_DIR, ROOT_CAUSES_TEST_RESULT_BASE_DIR_USECASE );
   }

   /**
    * Returns the base directory for the test data files, which are not stored at the team system
    */
   private static String getTestDataBaseDir()
   {
      return getTestEnvForUsecase( TEST_DATA_BASE_DIR, TEST_DATA_BASE_DIR_USECASE );
   }

   /**
    * Returns the branch name of the test run data
    */
   public static String getRootCausesTestResultBaseBranchName()
   {
      return getTestEnvForUsecase( CODE_BASE_BRANCH_NAME, CODE_BASE_BRANCH_NAME_USECASE );
   }

   /**
    * Returns the directory where the current test results are exported to.<br>
    * Each usecase should be responsible for its result-specific export directory structure on disk.
    * @param domain
    * @return e.g. <code>="D:/svn/RootCauses/domain/V4/"</code>
    */
   public static String getTestResultDataExportBaseDir( final String domain )
   {
      final String branchName = getRootCausesTestResultBaseBranchName();
      final String testResultDataBaseDir =
         getTestEnvForUsecase( TEST_RESULT_DATA_EXPORT_BASE_DIR, TEST_RESULT_DATA_EXPORT_BASE_DIR_USECASE );
      // Same layout as getRootCauseTestFWTestResultDir, but based on the export property.
      return testResultDataBaseDir + "/" + domain + "/" + branchName + "/";
   }

   public static String getTestAddinExportLocation( final TestRunInfoAddInsUseCase testRunInfoAddInsUseCase )
   {

      // The enum supplies both the property key and the use text shown if that property is
      // missing.
      return getTestEnvForUsecase( testRunInfoAddInsUseCase.getPropertyKey(),
                                   testRunInfoAddInsUseCase.getDescription() );
   }

   private static String getTestEnvForUsecase( final String configFlag, final String useCase )
   {

      final String testEnvironment = System.getProperty( configFlag );

      // An empty value counts as unset, so a bare -DKey= also throws.
      if ( testEnvironment == null || testEnvironment.isEmpty() )
      {
         throw new TestEnvNotSetException( configFlag, useCase );
      }

      return testEnvironment;

   }

   /**
    * throws an Assertion error in testcase run with given {@link Throwable} as cause
    * @param t the cause of error
    */
   public static void throwInTestcase( final Throwable t )
   {
      // Does nothing outside a test case run, so callers outside tests continue.
      if ( _testCaseRun )
      {
         throw new AssertionError( t );
      }
   }

   /**
    * Sets the legacy testcase flag - is requires to be called from all legacy test cases (i.e.
    * those run with JUnit4)<br>
    * @param legacyTestCase true if JUnit4 is the executing runner, false in case of executing JUnit5 runner
    */
   public static void setLegacyTestCase( final boolean legacyTestCase )
   {
      _legacyTestCase = legacyTestCase;
   }

   /**
    * @return true, if JUnit5 runner is executing tests
    */
   public static boolean isJUnit5TestExecuting()
   {
      // True only when the run flag is on and a JUnit5 runner has cleared the legacy flag.
      if ( _testCaseRun && !_legacyTestCase )
      {
         return true;
      }

      return false;
   }

   /**
    * @return full branch name, e.g. trunk, V4, V5_DEV, V5_GA, V3.8, ...
    */
   public static String getBranchName()
   {

      return getTestEnvForUsecase( CODE_BASE_BRANCH_NAME, CODE_BASE_BRANCH_NAME_USECASE );

   }

   /**
    * Short branch name: the part after the "_V" identifier, prefixed with "V" (e.g. V3.8)
    */
   public static String getBranchNameShort()
   {
      final String branchName = getBranchName();
      // The match is case-sensitive, and "trunk" is returned unchanged.
      if ( "trunk".equals( branchName ) )
      {
         return branchName;
      }
      else
      {
         // String.split takes a regex, and "_V" has no special characters. Example: "Proj_V3.8"
         // gives ["Proj", "3.8"], so the result is "V3.8". Only splits[1] is used, so "A_V5_V6"
         // gives "V5".
         final String[] splits = branchName.split( BRANCH_SHORT_NAME_IDENTIFIER );
         // Trailing empty parts are dropped by split, so a name with no "_V" or with nothing after
         // it, e.g. "Proj_V", ends up here.
         if ( splits.length < 2 )
         {
            throw new IllegalArgumentException( "Cannot create short name of branch '" + branchName
               + "'. Unable to find identifier " + BRANCH_SHORT_NAME_IDENTIFIER );
         }
         return BRANCH_SHORT_NAME_PREFIX + splits[1];
      }
   }
}
