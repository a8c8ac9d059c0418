package fenronor.pd.service.history;

import java.util.List;

// A history table as DatabaseController creates, upgrades and sizes it.
public interface ISQLTable {

	String getCreateCommand();

	List<String> getUpgradeCommands();

	void loadTablesSize(DatabaseController controller);
}
