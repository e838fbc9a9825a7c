/*
 * Holds the system property names read when resolving test directories and the branch name, each
 * paired with a _USECASE text that TestEnvNotSetException shows when that property is unset or
 * empty.
 */
package vi.testenv.nodsl.base.util.info;

public class TestRunInfoConstants
{
   public static final String ENABLE_M2R_ASSERT_TO_EXCEL = "enableM2RAssertToExcel";

   public static final String ROOT_CAUSES_TEST_RESULT_BASE_DIR = "RootCauses.TestResultBaseDir";

   public static final String TEST_DATA_BASE_DIR = "TestData.TestDataBaseDir";

   /**
    * This property supplies the branch name and the branch segment of the root cause, test data
    * and result export paths.
    */
   public static final String CODE_BASE_BRANCH_NAME = "RootCauses.TestResultBaseBranchName";

   public static final String ROOT_CAUSES_TEST_RESULT_BASE_DIR_USECASE = "Root Directory for RootCause Tests";

   public static final String TEST_DATA_BASE_DIR_USECASE = "Base Directory for test data not in SVN repository";

   public static final String CODE_BASE_BRANCH_NAME_USECASE = "Base branch name";

   public static final String TEST_RESULT_DATA_EXPORT_BASE_DIR = "TestResultData.ExportBaseDir";

   public static final String TEST_RESULT_DATA_EXPORT_BASE_DIR_USECASE =
      "Location for the export of the generated test result data";

}
