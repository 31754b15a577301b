/*
 * Jackson module that, once registered with an ObjectMapper, installs BsonDeserializers so MongoDB
 * extended-JSON forms map to BSON and date types.
 */
package com.normetix.framework.nosql.mongodb;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;

public class BsonModule extends Module {

	@Override
	public String getModuleName() {
		return "BsonModule";
	}

	@Override
	public Version version() {
		return Version.unknownVersion();
	}

	@Override
	public void setupModule(SetupContext context) {
		context.addDeserializers(new BsonDeserializers());
	}

}
