/*
 * Holds the fields of one recipe pick, filled through constructors or setters and read by
 * PickDatabase.insertPick. The three field-setting constructors differ in identity: one sets
 * memberId, one sets rowId and one sets neither. insertPick never reads rowId, regDate, imageName
 * or imageUrl, and the database stamps its own date instead of regDate.
 */
package app.pick.db;

public class PickItem {
    /**
     * Stays 0 unless the rowId constructor or setRowId assigns it.
     */
    private int rowId;
    private String memberId;
    /**
     * Kept as text to match the TEXT column, although PickDatabase returns it as a number when
     * reading.
     */
    private String recipeNo;
    private String recipeName;
    private String recipeNameEn;
    private String courseName;
    private String explain;
    private String mealType;
    private String calorie;
    private String imageName;
    private String imageUrl;
    private String regDate;

    public  PickItem(){}

    /**
     * The only constructor that sets memberId. Objects built any other way need setMemberId before
     * insertPick, or the row is saved with a null member and the member-filtered queries never
     * match it.
     */
    public PickItem(String memberId, String courseName, String mealType, String recipeNo, String recipeName, String recipeNameEn, String explain, String calorie){
        this.memberId = memberId;
        this.courseName = courseName;
        this.mealType = mealType;
        this.recipeNo = recipeNo;
        this.recipeName = recipeName;
        this.recipeNameEn = recipeNameEn;
        this.explain = explain;
        this.calorie = calorie;
    }

    /**
     * Leaves memberId null and rowId 0.
     */
    public PickItem(String courseName,String mealType, String recipeNo, String recipeName, String recipeNameEn, String explain, String calorie) {
        this.courseName = courseName;
        this.mealType = mealType;
        this.recipeNo = recipeNo;
        this.recipeName = recipeName;
        this.recipeNameEn = recipeNameEn;
        this.explain = explain;
        this.calorie = calorie;
    }

	/**
	 * Sets rowId but leaves memberId null.
	 */
	public PickItem(int rowId, String courseName, String mealType, String recipeNo, String recipeName, String recipeNameEn, String explain, String calorie) {
        this.rowId = rowId;
        this.courseName = courseName;
        this.mealType = mealType;
        this.recipeNo = recipeNo;
        this.recipeName = recipeName;
        this.recipeNameEn = recipeNameEn;
        this.explain = explain;
        this.calorie = calorie;
    }

	public String getCalorie() {
		return calorie;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

    public int getRowId(){
        return this.rowId;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public String getRecipeName() {
        return recipeName;
    }

    public void setRecipeNameEn(String recipeNameEn) {
        this.recipeNameEn = recipeNameEn;
    }

    public String getRecipeNameEn() {
        return recipeNameEn;
    }

    public void setRecipeNo(String recipeNo) {
        this.recipeNo = recipeNo;
    }

    public String getRecipeNo() {
        return recipeNo;
    }

    /**
     * PickDatabase writes its own insert date and never reads this value.
     */
    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getRegDate() {
        return regDate;
    }

    /**
     * The image fields have no table column, so they are lost once a pick is saved and read back.
     */
    public void setImageName(String s) {
        imageName = s;
    }

    public void setImageUrl(String s) {
        imageUrl = s;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
