/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library is built for Android
 * devices and cannot load in a JVM. Every call is handed on to android.database.sqlite.
 */
package net.sqlcipher.database;

public final class SQLiteStatement {
	private final android.database.sqlite.SQLiteStatement statement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		this.statement = statement;
	}

	public void bindLong(int index, long value) {
		statement.bindLong(index, value);
	}

	public void execute() {
		statement.execute();
	}

	public void close() {
		statement.close();
	}
}
