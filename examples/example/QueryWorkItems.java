/*
 * Starts the local service from AzureDevOpsStandIn, runs a SELECT for three work items through the
 * JDBC driver and prints each row as Id | Title | State. The finally block stops the service even
 * when connecting or querying throws.
 */
package example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import standin.AzureDevOpsStandIn;

/**
 * Starts the Azure DevOps stand-in of stubs/ and queries its work items through the driver.
 */
public class QueryWorkItems {
	public static void main(String[] args) throws Exception {
		AzureDevOpsStandIn service = AzureDevOpsStandIn.start();
		// The driver is pointed at the started service's own address through URL=, next to an
		// Organization setting. Try-with-resources closes the result set, statement and connection
		// in reverse order before finally runs.
		try (Connection connection = DriverManager.getConnection("jdbc:azuredevops:Organization=myorg;URL=" + service.url());
				Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT Id, Title, State FROM WorkItems WHERE Id IN (1, 2, 3) ORDER BY Id")) {
			while (rs.next())
				System.out.println(rs.getInt("Id") + " | " + rs.getString("Title") + " | " + rs.getString("State"));
		} finally {
			service.stop();
		}
	}
}
