/*
 * Column metadata that pairs a fixed name with a ColumnFlags object and forwards each key,
 * read-only, required, generated and hidden query to it. A copy gets the same name and the same
 * flags reference, so flags changed through one are seen by both.
 */
package GalnoVex;

class ProxyMetadata extends ColumnMetadata {
	private String name;
	private ColumnFlags metadata;
	
	public ProxyMetadata(String name, ColumnFlags metadata) {
		this.name = name;
		this.metadata = metadata;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public boolean isKey() {
		return metadata.isKey();
	}
	
	@Override
	public boolean isReadOnly() {
		return metadata.isReadOnly();
	}
	
	@Override
	public boolean isRequired() {
		return metadata.isRequired();
	}
	
	@Override
	public boolean isGenerated() {
		return metadata.isGenerated();
	}

	@Override
	public boolean isHidden() {
		return metadata.isHidden();
	}
	
	@Override
	public ColumnFlags getFlags() {
		return metadata;
	}

	@Override
	protected ColumnMetadata copy() {
		return new ProxyMetadata(name, metadata);
	}
}
