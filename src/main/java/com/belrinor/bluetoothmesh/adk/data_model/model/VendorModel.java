package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * Model defined by a vendor. Its id packs the company identifier and the vendor-assigned model
 * identifier.
 */
public interface VendorModel extends Model {

	/**
	 * Returns company identifier of this model
	 * @return 16-bit company identifier
	 */
	int vendorCompanyIdentifier();

	/**
	 * Returns vendor-assigned model identifier of this model
	 * @return 16-bit model identifier
	 */
	int vendorAssignedModelIdentifier();
}
