/*
 * Declares the SQLite database name and schema version, the create, alter and seed statements for
 * the ad image, message, tag and menu tables, and the data access methods the app calls on those
 * tables. Menu2 reaches an implementation through PushApplication.dao to look up tag colors while
 * its tags are being set. Menus refer to tags by title inside one comma-separated string rather
 * than by id, which is why several methods here take a tag title. The column-adding statements and
 * the usedCount backfill depend on running in order against an existing table.
 */
package app.db;

import app.model.AdImage;
import app.model.BaseEntity;
import app.model.Menu2;
import app.model.Message2;
import app.model.Tag;
import app.model.TransactionSummary;

import java.sql.Timestamp;
import java.util.List;

public interface AppDao {

    String DATABASE_NAME = "CityPush.sqlite";
    int DATABASE_VERSION = 9;

    /**
     * IF NOT EXISTS turns running this on a database that already has the table into a no-op
     * instead of an error; the other create statements here behave the same way.
     */
    String TABLE_ADV_IMAGE = "CREATE TABLE IF NOT EXISTS ansar_adv_image(id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR, expDate INTEGER)";
    String TABLE_NAME_ADV_IMAGE = "ansar_adv_image";

    String TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS ansar_message(id INTEGER PRIMARY KEY AUTOINCREMENT, serverId VARCHAR, message VARCHAR, sentDate INTEGER, receivedDate INTEGER, read INTEGER , data VARCHAR , type INTEGER , tagIds VARCHAR , topicName VARCHAR, amount INTEGER)";
    String TABLE_NAME_MESSAGE = "ansar_message";
    /**
     * Each ALTER adds one column that reads as null on rows already stored; SQLite rejects adding
     * a column that already exists, so each must run only against a table that lacks it.
     */
    String ALTER_TABLE_MESSAGE_DESCRIPTION = "ALTER TABLE ansar_message ADD COLUMN desc VARCHAR";
    String ALTER_TABLE_MESSAGE_DATA_TYPE = "ALTER TABLE ansar_message ADD COLUMN dataType INTEGER";
    /**
     * TABLE_MESSAGE already declares topicName, so this applies only to a message table created
     * without that column.
     */
    String ALTER_TABLE_MESSAGE_TOPIC_NAME = "ALTER TABLE ansar_message ADD COLUMN topicName VARCHAR";

    String TABLE_TAGS = "CREATE TABLE IF NOT EXISTS ansar_tags(id INTEGER PRIMARY KEY AUTOINCREMENT, tTitle VARCHAR, tColor VARCHAR)";
    String TABLE_NAME_TAGS = "ansar_tags";
    /**
     * Seed rows set their ids explicitly, so running one a second time fails on the primary key.
     * AUTOINCREMENT continues above the highest id seeded (25), so the next tag inserted without
     * an id gets 26. Colors are stored as '#RRGGBB' text.
     */
    String INSERT_DEFAULT_PETROL_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (1,'بنزین','#4D4D4D')";
    String INSERT_DEFAULT_CAR_INSURANCE_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (2,'بیمه ماشین', '#41C200')";
    String INSERT_DEFAULT_CAR_SERVICE_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (3,'تعمیرات ماشین','#F54747')";
    String INSERT_DEFAULT_FUN_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (7,'تفریح','#FF78CB')";
    String INSERT_DEFAULT_FOOD_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (8,'خوراک','#FAD900')";
    String INSERT_DEFAULT_CLOTHING_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (9,'پوشاک','#A632DB')";
    String INSERT_DEFAULT_EDUCATION_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (10,'تحصیل','#00ceb1')";
    String INSERT_DEFAULT_SALARY_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (14,'حقوق ماهانه','#A632DB')";
    String INSERT_DEFAULT_BANK_INTEREST_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (15,'سود بانکی','#0079BF')";
    String INSERT_DEFAULT_HOUSE_INSTAL_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (19,'قسط مسکن','#00ceb1')";
    String INSERT_DEFAULT_CAR_INSTAL_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (18,'قسط ماشین','#FF9F19')";
    String INSERT_DEFAULT_ELECTRICITY_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (21,'قبض برق','#FAD900')";
    String INSERT_DEFAULT_TELEPHONE_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (22,'قبض تلفن','#00C2E0')";
    String INSERT_DEFAULT_WATER_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (23,'قبض آب', '#0079BF')";
    String INSERT_DEFAULT_GAS_TAG = "INSERT INTO ansar_tags (id,tTitle,tColor) values (25,'قبض گاز','#FF9F19')";

    /**
     * Rows that already exist get null here; UPDATE_TABLE_TAG_USED_COUNT has to run afterwards to
     * turn those nulls into 0.
     */
    String ALTER_TABLE_TAG_USED_COUNT = "ALTER TABLE ansar_tags ADD COLUMN usedCount INTEGER";

    String TABLE_MENUS = "CREATE TABLE IF NOT EXISTS ansar_menus(id INTEGER PRIMARY KEY AUTOINCREMENT, mTitle VARCHAR, mTags VARCHAR, mIcon VARCHAR)";
    String TABLE_NAME_MENUS = "ansar_menus";
    /**
     * mTags lists tag titles, not ids, with no space after each comma, because Menu2.setTags
     * splits on commas only and any space would become part of the next title passed to
     * getTagColor.
     */
    String INSERT_DEFAULT_CAR_MENU = "INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (1,'ماشین','بنزین,بیمه ماشین,تعمیرات ماشین','ico_car')";
    String INSERT_DEFAULT_EXPENSE_MENU = "INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (3,'خرجی','تفریح,خوراک,پوشاک,تحصیل','ico_expense')";
    String INSERT_DEFAULT_INCOME_MENU = "INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (5,'درآمدها','حقوق ماهانه,سود بانکی,حق التدریس,اجاره بها','ico_income')";
    String INSERT_DEFAULT_INSTALLMENTS_MENU = "INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (6,'اقساط','قسط ماشین,قسط مسکن','ico_installments')";
    String INSERT_DEFAULT_BILLS_MENU = "INSERT INTO ansar_menus (id,mTitle,mTags,mIcon) values (7,'قبوض','قبض برق,قبض تلفن,قبض آب,قبض گاز','ico_bills')";

    /**
     * Only rows still holding null are touched, so running it again changes nothing and counts
     * already set are kept.
     */
    String UPDATE_TABLE_TAG_USED_COUNT = "UPDATE ansar_tags SET usedCount=0 WHERE usedCount is null ";


    List<Menu2> getAllMenus();

    List<Tag> getAllTags();

    void saveAdImage(AdImage adImage);

    AdImage getAdImage();

    Menu2 getMenuById(int id);

    Tag saveTag(Tag t);

    Menu2 saveMenu(Menu2 m);

    Tag getTagById(int id);

    /**
     * Menu2.setTags calls this once per tag title, so filling one menu costs one lookup per tag.
     */
    String getTagColor(String title);

    void updateTagUsedCount(String title);

    boolean checkDuplicateTag(String tagName);

    boolean checkDuplicateMenu(String menuName);

    List<String> getMenuTagsById(int menuId);

    boolean updateTag(Tag t);

    boolean updateMenu(int menuId, Menu2 m);

    boolean updateMenuTags(int menuId, String tags);

    void deleteTag(int id);

    void deleteTagByTitle(String tagName);

    void deleteMenu(int id);

    /**
     * Menu tags live as title text inside ansar_menus, with no foreign key to ansar_tags, so a
     * tag's title is the link between the two tables.
     */
    void removeTagFromMenu(String tagName);

    List<String> getMenuTitleByTag(String tagName);

    void removeTagFromMessages(String tagName);

    Message2 saveMessage(Message2 m, int type);

    void clearData();

    void deleteMessage(String serverId);

    void deleteMessages(final List<Integer> ids);

    List<Message2> getMessages(String filters);

    String getMessageDescription(String serverId);

    void saveOrUpdateMessageDescription(String desc, String serverId);

    void saveCardTags(String tagIds, String serverId);

    List<String> getCardTags(String serverId);

    boolean updateMessageTagIds(int messageId, String tagIds);

    List<Message2> getTransactionMessages(int type, List<String> tagFilter);

    List<Message2> findByCondition(Timestamp sentDateFrom, Timestamp sentDateTo, Long amountFrom, Long amountTo, String limit, String message, String category, int hasDebit, List<String> tagIds, List<String> titles, List<String> topics);

    int getNormalUnreadMessagesCount();

    boolean updateReadState(boolean isTransaction, List<String> tagFilter);

    boolean updateReadStateServerMessageByType(int type, List<String> tagFilter);

    int getTransactionUnreadMessagesCount(int type, List<String> tagFilter);

    /**
     * Reduces the matching transactions to a total and a count, returned together in one
     * TransactionSummary.
     */
    TransactionSummary calculateMenuTotalTransactionData(String tagIds);

    List<BaseEntity> findAllTransactionTypes();

    List<Message2> findLastMessage();

}
