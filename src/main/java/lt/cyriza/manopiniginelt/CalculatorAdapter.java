/*
 * Turns a keypad inside a given view into a calculator whose read-only EditText display is edited
 * by one shared click listener. That listener holds all the state: a flag for each pending
 * operator, the left operand as text in storage, emptyField (the next entry replaces the display),
 * backspace (delete is blocked) and isResult (the display shows a finished result). An operator
 * press first runs equalMagic to fold any pending operation, then stores the display as the left
 * operand. Equal, or the next operator, combines that operand with the display through setResult,
 * and getResult formats the result to fit twelve characters.
 */
package lt.cyriza.manopiniginelt;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Locale;

public class CalculatorAdapter {

    /**
     * Static, so every new CalculatorAdapter replaces the context seen by all listeners; setResult
     * uses it only for the division-by-zero toast.
     */
    private static Context mContext;

    public CalculatorAdapter(Context context){
        mContext = context;
    }


    /**
     * Expects v to hold txt1 and every button id looked up below, and resets the display to "0".
     * Each call builds a new listener, so calculator state starts fresh per call.
     */
    public void calcMain(View v) {
        //--------------Spaudziami mygtukai --------------//
        final EditText disp = (EditText) v.findViewById(R.id.txt1);
        disp.setText("0");
        disp.setCursorVisible(false);

        //Hides keyboard and disables text view
        disp.setKeyListener(null);
        Button b0 = (Button) v.findViewById(R.id.button0);
        Button b1 = (Button) v.findViewById(R.id.button1);
        Button b2 = (Button) v.findViewById(R.id.button2);
        Button b3 = (Button) v.findViewById(R.id.button3);
        Button b4 = (Button) v.findViewById(R.id.button4);
        Button b5 = (Button) v.findViewById(R.id.button5);
        Button b6 = (Button) v.findViewById(R.id.button6);
        Button b7 = (Button) v.findViewById(R.id.button7);
        Button b8 = (Button) v.findViewById(R.id.button8);
        Button b9 = (Button) v.findViewById(R.id.button9);
        Button bDot = (Button) v.findViewById(R.id.buttonDot);

        Button bClear = (Button) v.findViewById(R.id.buttonClear);
        ImageButton bDelete = (ImageButton) v.findViewById(R.id.buttonDelete);
        Button bDivision = (Button) v.findViewById(R.id.buttonDivision);
        Button bMultiply = (Button) v.findViewById(R.id.buttonMultiply);
        Button bMinus = (Button) v.findViewById(R.id.buttonMinus);
        Button bPlus = (Button) v.findViewById(R.id.buttonPlus);
        Button bEqual = (Button) v.findViewById(R.id.buttonEqual);

        // A single instance serves every button, so its fields carry the calculator state from one
        // press to the next; the switch on the view id picks the action.
        View.OnClickListener listener = new View.OnClickListener() {

            // At most one of the four operator flags is true at a time: each operator case sets
            // its own and clears the other three, and Equal and Clear clear all four.
            private Boolean plusActive = false;
            private Boolean minusActive = false;
            private Boolean divisionActive = false;
            private Boolean multiplyActive = false;
            // Set by each operator press, so the next digit, zero or dot replaces the display
            // instead of appending to the left operand.
            private Boolean emptyField = false;
            private Boolean backspace = false;
            // Set by Equal; when no operator is pending, the next digit, zero or dot starts a new
            // number instead of extending the result.
            private Boolean isResult = false;
            // Display text at the last operator press, used as the left operand; it stays a string
            // until Equal or equalMagic parses it.
            private String storage;
            private String tempText;
            private double tempTextValue;
            private double StorageValue;
            private double result;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button1: buttonMagic("1");
                        break;
                    case R.id.button2: buttonMagic("2");
                        break;
                    case R.id.button3: buttonMagic("3");
                        break;
                    case R.id.button4: buttonMagic("4");
                        break;
                    case R.id.button5: buttonMagic("5");
                        break;
                    case R.id.button6: buttonMagic("6");
                        break;
                    case R.id.button7: buttonMagic("7");
                        break;
                    case R.id.button8: buttonMagic("8");
                        break;
                    case R.id.button9: buttonMagic("9");
                        break;
                    case R.id.button0:
                                // Zero does nothing while the display is exactly "0", so leading
                                // zeros never pile up. Otherwise "12" becomes "120", and right
                                // after an operator press the display is replaced by "0".
                                setTempText(disp.getText().toString());
                                if(!getTempText().equals("0")){
                                    if (getPlusActive() || getMinusActive() || getDivisionActive() || getMultiplyActive() ){
                                        if(getEmptyField()){
                                            disp.setText("0");
                                            setEmptyField(false);
                                        }else{
                                            // Appends only below 12 characters, so a typed number
                                            // never grows past 12.
                                            if(getTempText().length() < 12){ //Max number length
                                                disp.setText(getTempText() + "0");
                                            }
                                        }
                                    }else{
                                        if(getTempText().length() < 12){ //Max number length
                                            // After a result, zero starts a new "0" instead of
                                            // turning a result "5.00" into "5.000".
                                            if(getIsResult()){
                                                disp.setText("0");
                                                setIsResult(false);
                                            }else {
                                                disp.setText(getTempText() + "0");
                                            }
                                        }
                                    }
                                    setBackspace(false);
                                }
                            break;
                    case R.id.buttonDot:
                                // The dot is added only when the display holds none, so "3"
                                // becomes "3." and "3.5" stays as it is. Right after an operator
                                // or a result, the display starts over as "0.".
                                setTempText(disp.getText().toString());
                                if (getPlusActive() || getMinusActive() || getDivisionActive() || getMultiplyActive() ){
                                    if(getEmptyField()){
                                        disp.setText("0.");
                                        setEmptyField(false);
                                    }else{
                                        if(getTempText().length() < 12 && !getTempText().contains(".")){
                                            disp.setText(getTempText() + ".");
                                            setBackspace(false);
                                        }
                                    }
                                }else{
                                    // A bare "0" always takes the dot, whatever isResult says, and
                                    // clears isResult so the next digits extend "0." instead of
                                    // replacing it.
                                    if(getTempText().equals("0")){
                                        disp.setText(getTempText() + ".");
                                        setIsResult(false);
                                    }else {
                                        if(getTempText().length() < 12) { //Max number length
                                            if(getIsResult()){
                                                disp.setText("0.");
                                                setIsResult(false);
                                            }else {

                                                if (!getTempText().contains(".")) {
                                                    disp.setText(getTempText() + ".");
                                                    setBackspace(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            break;
                    case R.id.buttonEqual:
                                // Pressing Equal right after an operator uses storage as both
                                // operands. For example, "5 + =" parses "5" twice and shows
                                // "10.00".
                                if(getEmptyField()){
                                    setTempText(getStorage());

                                }else{
                                    setTempText(disp.getText().toString());

                                }
                                // Without a pending operator nothing is parsed or computed; the
                                // display stays as it is and is only marked as a result.
                                if(getPlusActive() || getMinusActive() || getDivisionActive() || getMultiplyActive() ) {
                                    setTempTextValue(getTempText()); //required for equal action
                                    setStorageValue(getStorage());//required for equal action
                                }
                                if (getPlusActive()){
                                    // The display value is passed first and storage second, so
                                    // subtraction and division compute storage minus or over the
                                    // display. For example, "9 - 4 =" calls setResult(4, 9, 2) and
                                    // gets 5.00.
                                    setResult(getTempTextValue(),getStorageValue(),1);
                                    disp.setText(getResult());
                                } else if (getMinusActive()){
                                    setResult(getTempTextValue(),getStorageValue(),2);
                                    disp.setText(getResult());
                                }else if (getDivisionActive()) {
                                    setResult(getTempTextValue(),getStorageValue(),3);
                                    // "0.00" here comes from a zero divisor or from a quotient
                                    // that rounds to zero, and is shown as "0"; the other
                                    // operations keep "0.00".
                                    if(getResult().equals("0.00")){
                                        disp.setText("0");
                                    }else{
                                        disp.setText(getResult());
                                    }
                                } else if (getMultiplyActive()) {
                                    setResult(getTempTextValue(),getStorageValue(),4);
                                    disp.setText(getResult());
                                }
                                setPlusActive(false);
                                setMinusActive(false);
                                setMultiplyActive(false);
                                setDivisionActive(false);
                                setEmptyField(false);
                                setBackspace(true); //Result can't be edited with delete
                                setIsResult(true);
                            break;
                    case R.id.buttonPlus:
                                // Folding the pending operation first makes chains work. For
                                // example, "2 + 3 ×" shows "5.00" and then stores it as the new
                                // left operand. Pressing a second operator straight after the
                                // first skips the calculation and only switches the operator.
                                equalMagic();
                                setPlusActive(true);
                                setMinusActive(false);
                                setMultiplyActive(false);
                                setDivisionActive(false);

                                setEmptyField(true);
                                setBackspace(true);
                                setStorage(disp.getText().toString());
                                // The left operand now lives only in storage; Equal falls back to
                                // it if no new digit is typed.
                                setTempText("");
                            break;
                    case R.id.buttonMinus:
                                equalMagic();
                                setPlusActive(false);
                                setMinusActive(true);
                                setMultiplyActive(false);
                                setDivisionActive(false);
                                setEmptyField(true);
                                setBackspace(true);
                                setStorage(disp.getText().toString());
                                setTempText("");
                            break;
                    case R.id.buttonMultiply:
                                equalMagic();
                                setPlusActive(false);
                                setMinusActive(false);
                                setMultiplyActive(true);
                                setDivisionActive(false);
                                setEmptyField(true);
                                setBackspace(true);
                                setStorage(disp.getText().toString());
                                setTempText("");
                            break;
                    case R.id.buttonDivision:
                                equalMagic();
                                setPlusActive(false);
                                setMinusActive(false);
                                setMultiplyActive(false);
                                setDivisionActive(true);

                                setEmptyField(true);
                                setBackspace(true);
                                setStorage(disp.getText().toString());
                                setTempText("");
                            break;
                    case R.id.buttonDelete:
                                // Blocked after an operator or a result. Otherwise it drops the
                                // last character, so "12" becomes "1", and a single character
                                // becomes "0". With an operator pending, emptyField is also set so
                                // the next digit replaces that "0".
                                if(!getBackspace()){
                                    setTempText(disp.getText().toString());
                                    if(getTempText().length()>1) { //Prevents empty field
                                        disp.setText(getTempText().substring(0, getTempText().length() - 1)); //removes last character from String
                                    }else{
                                        if(getTempText().length()==1) {
                                            if (getPlusActive() || getMinusActive() || getMultiplyActive() || getDivisionActive()){
                                                setEmptyField(true);
                                            }
                                            disp.setText("0");
                                        }
                                    }
                                }
                            break;
                    case R.id.buttonClear:
                                // storage is left untouched; it is read only while an operator is
                                // pending, and that needs a new operator press, which overwrites
                                // it first.
                                disp.setText("0");
                                setPlusActive(false);
                                setMinusActive(false);
                                setMultiplyActive(false);
                                setDivisionActive(false);
                                setEmptyField(false);
                                setBackspace(false);
                                setIsResult(false);
                                setTempText("");
                            break;
                default:break;
                }
            }

            /**
             *
             * @return True if PlusButton was pressed
             */
            public Boolean getPlusActive() {
                return plusActive;
            }

            /**
             *
             * @param plusActive Sets True if PlusButton was pressed
             */
            public void setPlusActive(Boolean plusActive) {
                this.plusActive = plusActive;
            }

            /**
             *
             * @return True if MinusButton was pressed
             */
            public Boolean getMinusActive() {
                return minusActive;
            }

            /**
             *
             * @param minusActive Sets True if MinusButton was pressed
             */
            public void setMinusActive(Boolean minusActive) {
                this.minusActive = minusActive;
            }

            /**
             *
             * @return True if MultiplyButton was pressed
             */
            public Boolean getMultiplyActive() {
                return multiplyActive;
            }

            /**
             *
             * @param multiplyActive Sets True if MultiplyButton was pressed
             */
            public void setMultiplyActive(Boolean multiplyActive) {
                this.multiplyActive = multiplyActive;
            }

            /**
             *
             * @return True if DivisionButton was pressed
             */
            public Boolean getDivisionActive() {
                return divisionActive;
            }

            /**
             *
             * @param divisionActive Sets True if DivisionButton was pressed
             */
            public void setDivisionActive(Boolean divisionActive) {
                this.divisionActive = divisionActive;
            }

            /**
             *
             * @return True if the next digit should replace the display content
             */
            public Boolean getEmptyField() {
                return emptyField;
            }

            /**
             *
             * @param emptyField Sets True if the next digit should replace the display content
             */
            public void setEmptyField(Boolean emptyField) {
                this.emptyField = emptyField;
            }

            /**
             *
             * @return True if the delete button is disabled
             */
            public Boolean getBackspace() {
                return backspace;
            }

            /**
             *
             * @param backspace Sets True to disable the delete button
             */
            public void setBackspace(Boolean backspace) {
                this.backspace = backspace;
            }

            /**
             *
             * @return True if result of an equation fills display
             */
            public Boolean getIsResult() {
                return isResult;
            }

            /**
             *
             * @param isResult Sets True if result of an equation fills display
             */
            public void setIsResult(Boolean isResult) {
                this.isResult = isResult;
            }

            /**
             *
             * @return Returns value of variable storage
             */
            public String getStorage() {
                return storage;
            }

            /**
             *
             * @param string Value to put into storage to be used in equation
             */
            public void setStorage(String string) {
                this.storage = string;
            }

            /**
             *
             * @return Returns current display string
             */
            public String getTempText() {
                return tempText;
            }

            /**
             *
             * @param string Current display string
             */
            public void setTempText(String string) {
                this.tempText = string;
            }

            /**
             *
             * @return Returns tempText string as double value
             */
            public double getTempTextValue() {
                return tempTextValue;
            }

            /**
             *
             * @param string Current display string (to double value), used in equations
             */
            public void setTempTextValue(String string) {
                this.tempTextValue = Double.parseDouble(string);
            }

            /**
             *
             * @return Returns storage string as double value
             */
            public double getStorageValue() {
                return StorageValue;
            }

            /**
             *
             * @param string String to double and put to storage, used in equations
             */
            public void setStorageValue(String string) {
                this.StorageValue = Double.parseDouble(string);
            }

            /**
             *
             * @return Returns result of the equation, formatted to fit the display
             */
            public String getResult() { // Return equation result value
                // Locale.US keeps "." as the decimal mark, matching the dot key and
                // Double.parseDouble. Decimals are dropped as the number grows: up to 12
                // characters keep two, 13 keep one, and longer keep none. For example,
                // 1234567890.12 is 13 characters with two decimals and is shown as "1234567890.1".
                String strValue = String.format(Locale.US, "%.2f", result );
                int size = strValue.length();

                if(size <= 12 ){//Set Display result icon
                    return String.format(Locale.US, "%.2f", result );
                } else if (size > 12 && size <= 13){//Set Display result icon
                    return String.format(Locale.US, "%.1f", result );
                } else {
                    return String.format(Locale.US, "%.0f", result );
                }

            }

            // Action 1 adds, 2 subtracts, 3 divides and 4 multiplies secondnumber by firstNumber;
            // any other value leaves result unchanged. floor(100·x + 0.5) / 100 rounds to two
            // decimals with halves going up. For example, 1 / 3 gives floor(33.83) / 100 = 0.33.
            public void setResult(double firstNumber,double secondnumber, int action) {

                if (action == 1) result = Math.floor(100* (secondnumber +firstNumber) + 0.5) / 100.0d; //Addition
                else if (action == 2) result = Math.floor(100* (secondnumber -firstNumber) + 0.5) / 100.0d; //Subtraction
                else if (action == 3) {  //Division

                    // A zero divisor gives 0 and a toast instead of Infinity, which the "%.f"
                    // formats would print as the word "Infinity".
                    if(firstNumber == 0){//Infinity error
                        result = 0;
                        Toast.makeText(mContext,R.string.text_calcInfinityError, Toast.LENGTH_SHORT).show();
                    } else {
                        result = Math.floor(100 * (secondnumber / firstNumber) + 0.5) / 100.0d;
                    }

                } else if (action == 4) result = Math.floor(100* (secondnumber *firstNumber) + 0.5) / 100.0d; //Multiply
            }

            // Runs the same computation as Equal for the pending operator, but only once a right
            // operand has been typed (emptyField false). It leaves the flags and isResult alone
            // because the calling operator case resets them right after.
            public void equalMagic(){
                if (getPlusActive()){
                    if(!getEmptyField()) {
                        setTempText(disp.getText().toString());
                        setTempTextValue(getTempText());
                        setStorageValue(getStorage());
                        setResult(getTempTextValue(), getStorageValue(), 1);
                        disp.setText(getResult());
                    }
                } else if (getMinusActive()){
                    if(!getEmptyField()) {
                        setTempText(disp.getText().toString());
                        setTempTextValue(getTempText());
                        setStorageValue(getStorage());
                        setResult(getTempTextValue(), getStorageValue(), 2);
                        disp.setText(getResult());
                    }
                }else if (getDivisionActive()) {
                    if(!getEmptyField()){
                        setTempText(disp.getText().toString());
                        setTempTextValue(getTempText());
                        setStorageValue(getStorage());
                        setResult(getTempTextValue(), getStorageValue(), 3);
                        if(getResult().equals("0.00")){
                            disp.setText("0");
                        }else{
                            disp.setText(getResult());
                        }
                    }
                } else if (getMultiplyActive()) {
                    if(!getEmptyField()){
                        setTempText(disp.getText().toString());
                        setTempTextValue(getTempText());
                        setStorageValue(getStorage());
                        setResult(getTempTextValue(), getStorageValue(), 4);
                        disp.setText(getResult());
                    }
                }
            }

            // The digit replaces the display right after an operator (emptyField), when the
            // display is "0", or after a result when no operator is pending. Otherwise it is
            // appended while the display has fewer than 12 characters, so "12" and "3" give "123".
            // Any digit press re-enables delete.
            public void buttonMagic(String Number){
                setTempText(disp.getText().toString());
                if (getPlusActive() || getMinusActive() || getDivisionActive() || getMultiplyActive() ){
                    if(getEmptyField()){
                        disp.setText(Number);
                        setEmptyField(false);
                    }else{
                        if (getTempText().equals("0")){
                            disp.setText(Number);
                        }else if(getTempText().length() < 12){ //Max number length
                            disp.setText(getTempText() + Number);
                        }
                    }
                }else{
                    if(getTempText().equals("0")){
                        disp.setText(Number);
                    }else {
                        if(getTempText().length() < 12) { //Max number length

                            if(getIsResult()){
                                disp.setText(Number);
                                setIsResult(false);
                            }else {
                                disp.setText(getTempText() + Number);
                            }

                        }
                    }
                }
                setBackspace(false);
            }

        };

        // Every key shares the one listener built above, which is what lets operator, digit and
        // Equal presses see each other's state.
        b0.setOnClickListener(listener);
        b1.setOnClickListener(listener);
        b2.setOnClickListener(listener);
        b3.setOnClickListener(listener);
        b4.setOnClickListener(listener);
        b5.setOnClickListener(listener);
        b6.setOnClickListener(listener);
        b7.setOnClickListener(listener);
        b8.setOnClickListener(listener);
        b9.setOnClickListener(listener);
        bDot.setOnClickListener(listener);

        bClear.setOnClickListener(listener);
        bDelete.setOnClickListener(listener);
        bDivision.setOnClickListener(listener);
        bMultiply.setOnClickListener(listener);
        bMinus.setOnClickListener(listener);
        bPlus.setOnClickListener(listener);
        bEqual.setOnClickListener(listener);



    }

}
