/*
 * Serializable value object for one result row. It can be used as a mutable bean, through the
 * no-arg constructor plus getters and setters, or built through a fluent builder that fills a
 * private all-fields constructor. Thirteen String key constants spell the property names, and
 * toString prints every field. Nothing here checks input: any String field may stay null, and
 * result stays false unless it is set.
 */
package kd.wtc.wtte.common.attrecord;

import java.io.Serializable;

/**
 * 二次确认导入Excel后的结果数据
 */
public class OperateConfirmExcelVo implements Serializable {

	/**
	 * Fixed stream version id. Changing it makes objects serialized under the old id fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each key constant holds exactly the matching field's name, case included, for example
	 * resultDesc and beginDate. There are thirteen, covering every field except the boolean
	 * result.
	 */
	public static final String NUMBER = "number";

	public static final String NAME = "name";

	public static final String RESULTDESC = "resultDesc";

	public static final String REASON = "reason";

	public static final String ATTPERIOD = "attperiod";

	public static final String BEGINDATE = "beginDate";

	public static final String ENDDATE = "endDate";

	public static final String ORGNAME = "orgName";

	public static final String COMPANYNAME = "companyName";

	public static final String DEPTNAME = "deptName";

	public static final String POSTNAME = "postName";

	public static final String TITLENAME = "titleName";

	public static final String BELONGYEAR = "belongYear";

	/*****************字段*************************/

	private String number;

	private String name;

	/**
	 * A primitive, so it reads false whenever neither setResult nor the builder has set it. An
	 * unfilled row therefore cannot be told apart from one explicitly marked false.
	 */
	private boolean result;

	private String resultDesc;

	private String reason;

	private String attperiod;

	/**
	 * Dates are held as text, and no format is applied or checked anywhere in this class.
	 */
	private String beginDate;

	private String endDate;

	private String orgName;

	private String companyName;

	private String deptName;

	private String postName;

	private String titleName;

	private String belongYear;

	/**
	 * Leaves every String null and result false. Fields are then filled one by one through the
	 * setters.
	 */
	public OperateConfirmExcelVo() {
	}

	/**
	 * Private, so outside this class it is reached only through the builder's build. The argument
	 * order must match the call in build, and since thirteen parameters are String, two swapped
	 * arguments would still compile.
	 */
	private OperateConfirmExcelVo(String number, String name, boolean result, String resultDesc, String reason, String attperiod, String beginDate, String endDate, String orgName, String companyName, String deptName, String postName, String titleName, String belongYear) {
		this.number = number;
		this.name = name;
		this.result = result;
		this.resultDesc = resultDesc;
		this.reason = reason;
		this.attperiod = attperiod;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.orgName = orgName;
		this.companyName = companyName;
		this.deptName = deptName;
		this.postName = postName;
		this.titleName = titleName;
		this.belongYear = belongYear;
	}

	/**
	 * String fields are wrapped in single quotes and result is not. A null field prints as quoted
	 * text, so a null name gives name='null', which looks the same as the literal string null.
	 */
	@Override
	public String toString() {
		return "OperateConfirmExcelVo{" +
				"number='" + number + '\'' +
				", name='" + name + '\'' +
				", result=" + result +
				", resultDesc='" + resultDesc + '\'' +
				", reason='" + reason + '\'' +
				", attperiod='" + attperiod + '\'' +
				", beginDate='" + beginDate + '\'' +
				", endDate='" + endDate + '\'' +
				", orgName='" + orgName + '\'' +
				", companyName='" + companyName + '\'' +
				", deptName='" + deptName + '\'' +
				", postName='" + postName + '\'' +
				", titleName='" + titleName + '\'' +
				", belongYear='" + belongYear + '\'' +
				'}';
	}

	/**
	 * Entry point for the fluent form, for example builder().number(n).result(true).build(). The
	 * builder's constructor is package-private, so code in other packages must start here.
	 */
	public static OperateConfirmExcelVoBuilder builder() {
		return new OperateConfirmExcelVoBuilder();
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	/**
	 * Uses the get prefix for the primitive boolean, pairing with setResult below.
	 */
	public boolean getResult() {
		return result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public String getReason() {
		return reason;
	}

	public String getAttperiod() {
		return attperiod;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getPostName() {
		return postName;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getBelongYear() {
		return belongYear;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setAttperiod(String attperiod) {
		this.attperiod = attperiod;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public void setBelongYear(String belongYear) {
		this.belongYear = belongYear;
	}

	/**
	 * Keeps its own copy of every field. Each setter returns this for chaining, and setting the
	 * same field twice keeps the last value.
	 */
	public static class OperateConfirmExcelVoBuilder {
		private String number;
		private String name;
		private boolean result;
		private String resultDesc;
		private String reason;
		private String attperiod;
		private String beginDate;
		private String endDate;
		private String orgName;
		private String companyName;
		private String deptName;
		private String postName;
		private String titleName;
		private String belongYear;

		/**
		 * Package-private, so only this package can create a builder directly; all other code goes
		 * through builder().
		 */
		OperateConfirmExcelVoBuilder() {
		}

		public OperateConfirmExcelVoBuilder number(String number) {
			this.number = number;
			return this;
		}

		public OperateConfirmExcelVoBuilder name(String name) {
			this.name = name;
			return this;
		}

		public OperateConfirmExcelVoBuilder result(boolean result) {
			this.result = result;
			return this;
		}

		public OperateConfirmExcelVoBuilder resultDesc(String resultDesc) {
			this.resultDesc = resultDesc;
			return this;
		}

		public OperateConfirmExcelVoBuilder reason(String reason) {
			this.reason = reason;
			return this;
		}

		public OperateConfirmExcelVoBuilder attperiod(String attperiod) {
			this.attperiod = attperiod;
			return this;
		}

		public OperateConfirmExcelVoBuilder beginDate(String beginDate) {
			this.beginDate = beginDate;
			return this;
		}

		public OperateConfirmExcelVoBuilder endDate(String endDate) {
			this.endDate = endDate;
			return this;
		}

		public OperateConfirmExcelVoBuilder orgName(String orgName) {
			this.orgName = orgName;
			return this;
		}

		public OperateConfirmExcelVoBuilder companyName(String companyName) {
			this.companyName = companyName;
			return this;
		}

		public OperateConfirmExcelVoBuilder deptName(String deptName) {
			this.deptName = deptName;
			return this;
		}

		public OperateConfirmExcelVoBuilder postName(String postName) {
			this.postName = postName;
			return this;
		}

		public OperateConfirmExcelVoBuilder titleName(String titleName) {
			this.titleName = titleName;
			return this;
		}

		public OperateConfirmExcelVoBuilder belongYear(String belongYear) {
			this.belongYear = belongYear;
			return this;
		}

		/**
		 * Copies the current values into a new object on each call. One builder can therefore
		 * produce several objects, and later setter calls do not change objects already built.
		 */
		public OperateConfirmExcelVo build() {
			return new OperateConfirmExcelVo(number, name, result, resultDesc, reason, attperiod, beginDate, endDate, orgName, companyName, deptName, postName, titleName, belongYear);
		}
	}
}
