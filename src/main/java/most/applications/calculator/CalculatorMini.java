/*
 * Runs a keypad calculator as a state machine driven by one command character per start call,
 * returning text that describes the outcome. State 0 shows a result or idle value, 1 is typing the
 * first number, 2 has an operator pending, 3 has a second operand that the next digit replaces,
 * and 4 is typing the second number. current is the number shown or typed and operand the other
 * value; they are swapped when needed so szamol evaluates first operator second. After each
 * command, start resets on infinite, NaN or too large values, and otherwise formats current
 * through szamformazas and kimenet.
 */
package most.applications.calculator;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CalculatorMini
 {
     
     /**
      * Command characters; szamformazas formats current for each of them except the final '.', so
      * replies to digits, the decimal point and unknown characters keep the text exactly as typed.
      */
     char[] ops = {'+','-','*','/','=','c','r','m','n','x','y','p','.'};
     char[] nums = {'1','2','3','4','5','6','7','8','9','0'};
     
     /**
      * Decimal text of the shown number with '.' as separator; results come from Double.toString,
      * for example "5.0".
      */
     public String current = "0";
     /**
      * Other value of the pending operation: the first number while the second is typed, and the
      * second number after equals, which lets a repeated equals reuse it.
      */
     String operand = "0";
     String temp = "";
     /**
      * Memory value as text from Double.toString; 'y' resets it to "0", and clear leaves it alone.
      */
     String mem = "0";
     /**
      * Pending operator, or a space when none, in which case szamol returns current unchanged.
      */
     char muvelet = ' ';
     
     /**
      * Whether current already holds a decimal point; it also changes how the length limit counts
      * characters.
      */
     boolean decimal = false;
     int state = 0;
     char ch = ' ';
     
     int input = 0;
     
     double result = 0;
     
     /**
      * Limit on digits per typed number and on integer and fraction digits in formatted output.
      */
     private final int maxhossz = 12;
     
     NumberFormat formatter;
     char decimalseparator;
     
public CalculatorMini() {
    // Locale format without grouping or a trailing separator for whole numbers, so 5.0 formats as
    // 5; the locale's separator is kept in decimalseparator for spoken output.
    formatter = NumberFormat.getInstance();
    if (formatter instanceof DecimalFormat) {
    	((DecimalFormat)formatter).setDecimalSeparatorAlwaysShown(false);
    	((DecimalFormat)formatter).setMaximumIntegerDigits(maxhossz);
    	((DecimalFormat)formatter).setMaximumFractionDigits(maxhossz);
    	((DecimalFormat)formatter).setGroupingUsed(false);
    	decimalseparator = ((DecimalFormat)formatter).getDecimalFormatSymbols().getDecimalSeparator();
    }
}
    
public String start(char x){
	
    input  = x;
    ch = (char)input;
     
//Alaphelyzetbe

     if (ch=='c')
       {
           current ="0";
           operand = "0";
           muvelet = ' ';
           state = 0;
           decimal = false;
           return current;
       }       
     if (ch=='y')
     {
	 mem="0"; 
     }

     switch(state)
     { 
       // Áll.    
       case 0: 
      switch(ch)
        {
        	// Repeats the last operation on the shown value with the kept operand: after 2 + 3 =
        	// gives 5, another = computes 5 + 3 = 8; with no operator pending, szamol returns
        	// current.
        	case '=':
            decimal = false;
            current = szamol();
            state = 0;
        	  break;
        	case '1':
        	case '2':
        	case '3':
        	case '4':
        	case '5':
        	case '6':
        	case '7':
        	case '8':
        	// A nonzero digit starts a new first number, replacing any shown result.
        	case '9':      
            current = ""; 
            current += ch;
            state = 1;
            break;
          case '.':
            current = "0.";
            state = 1;
            decimal = true;
            break;     
          // Leading zeros are not kept; the value stays "0" in state 0.
          case '0':
            current = "0";
            state = 0;
            break; 
        	case '*':  
          case '+':         
	          case '-':    
	          case '/':
            // The shown value, such as a previous result, becomes the first operand.
            muvelet = ch;
            state = 2; //Oper
	          decimal = false;
	          break;
	        case 'p':
            ellentett();
            break;
          case 'r':
            current = "0";
            state = 0;
            decimal = false;  
            break;
          case 'm':
            memory('+');        
            break;
          case 'n':
            memory('-');
            break;    
          case 'x':
            current = mem;
            state = 0;
            decimal = false;  
            break;
        } //switch(ch)
        break;   
        
        
      // Szám    
      case 1: 
        switch(ch)
        {
          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          case '8':
          case '9':                            
          	// Only digits count against maxhossz; the decimal point and minus sign are excluded.
          	// With "123456789012" (12 digits) the next digit is refused and a decimal point is
          	// appended instead; once decimal, further digits at the limit are ignored.
          	if ((decimal && current.charAt(0) != '-' && current.length()-1 < maxhossz)
	          || (!decimal && current.charAt(0) != '-' && current.length() < maxhossz)
	          || (decimal && current.charAt(0) == '-' && current.length()-2 < maxhossz)
	          || (!decimal && current.charAt(0) == '-' && current.length()-1 < maxhossz))
	          {
	              current = current + ch;
	              state = 1;
	          }
	          else if (!decimal)
	          {
	              // a hosszkorlát elérésekor tizedesjel kerül a szám végére
	              current = current +".";
	              decimal = true;
	              state = 1;
	          }
          	break;

          
        	case '*':  
          case '+':         
	          case '-':    
	          case '/':
            muvelet = ch;
            state = 2; //Oper
            decimal = false;
            break;

          // Applies the operator and operand kept from the last calculation, or returns the number
          // itself after a clear.
          case '=':
	          decimal = false;
            current = szamol();
            state = 0;
            break;
          case 'm':
            memory('+');
            
            break;
          case '.':
            if (!decimal)
            {
               current = current +".";
               decimal = true;
               state = 1;
            }
            break;
         	case 'p':
            ellentett();
            
            break;   
          case 'r':
            current = "0";
            state = 0;
            decimal = false;  
            
            break;
          case 'n':
            memory('-');
            break;
         
          case 'x':
            current = mem;
            state = 0;
            decimal = false;  
            break;
        } //switch(ch)
        break;  

      // Oper    
      case 2: 
        switch(ch)
        {
        	case '*':  
          case '+':         
            case '-':    
	    case '/':  
            muvelet = ch;
            state = 2; //Oper
            decimal = false;
            break; 

          case '0':
            // A leading zero in the second number moves to state 3, so the next digit replaces the
            // zero instead of following it.
            operand = current;
            current = "0";
            state = 3;
            break;
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          case '8':
          case '9':
            // The first number moves into operand and the digit starts the second number.
            operand = current;
            current = ""; 
            current += ch;
            state = 4;
            break;

          case '=':
          	// Equals with no second number: division gives 1 divided by current and multiplication
          	// squares current, so 4 * = gives 16; for addition and subtraction the swap makes the
          	// result operand combined with current.
          	if (muvelet == '/')
          	{
	    		operand = current;
	    		current = "1";
          	}
          	else if (muvelet == '*')
          	{
          		operand = current;
          	}
	    	else
	    	{
	            temp = current;
    	        current = operand;
        	    operand = temp;
        	}
        	decimal = false;
            current = szamol();
            state = 0;
            break;
          case 'm':
            // Memory changes by the shown value and operand resets to "0"; the operator stays
            // pending.
            memory('+');
            operand = "0";   
            break;
          case 'n':
            memory('-');
            operand = "0";
            break;
          case '.':
            // The first number moves into operand and the second starts as "0.".
            operand = current;
            current = "0.";
            state = 4;
            decimal = true;
            break;
         	// Sign change and delete both start a zero second operand in state 3, keeping the
         	// first number in operand.
         	case 'p':operand = current;
         		current = "0";
            	state = 3;
            break;   
         	case 'r':operand = current;
         		current = "0";
            	state = 3;
            	decimal = false;    
            break;   
         	case 'x':
            // Recalled memory becomes the second operand; a digit typed next replaces it.
            operand = current;
            current = mem;
            state = 3;
            decimal = false;  
            break;
       } //switch(ch)
        break;           
        
      // Nulla      
      case 3: 
        switch(ch)
        {
        	case '=':
	          decimal = false;
            // Swapping puts the first number back in current so szamol computes first operator
            // second, giving 8 - 3 rather than 3 - 8.
            temp = current;
            current = operand;
            operand = temp;
            current = szamol();
            state = 0;
        	  break;
        	case '1':
        	case '2':
        	case '3':
        	case '4':
        	case '5':
        	case '6':
        	case '7':
        	case '8':
        	case '9':      
            current = ""; 
            current += ch;
            state = 4;
            break;
          case '.':
            current = "0.";
            state = 4;
            decimal = true;
            break;     
          case '0':
            current = "0";
            state = 3;
            break; 
        	case '*':  
          case '+':      
	          case '-':    
	          case '/':
            // Evaluates the pending operation before taking the new operator, so calculations
            // chain.
            temp = current;
            current = operand;
            operand = temp;
            current = szamol();
            muvelet = ch;
            state = 2; //Oper
	          decimal = false;
	          break;
	        case 'p':
            ellentett();
            break;
          case 'r':
            current = "0";
            state = 3;
            decimal = false;  
            break;
          case 'm':
            memory('+');
            break;
          case 'n':
            memory('-');
            break;
          case 'x':
            current = mem;
            state = 3;
            decimal = false;
            break;  
        } //switch(ch)
        break;   
        
      // Szám      
      case 4: 
        switch(ch)
        {
          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          case '8':
          case '9':  
          	if ((decimal && current.charAt(0) != '-' && current.length()-1 < maxhossz)
	          || (!decimal && current.charAt(0) != '-' && current.length() < maxhossz)
	          || (decimal && current.charAt(0) == '-' && current.length()-2 < maxhossz)
	          || (!decimal && current.charAt(0) == '-' && current.length()-1 < maxhossz))
	          {                          
	              current += ch;
	              state = 4;
	          }
	          else if (!decimal)
	          {
	              // a hosszkorlát elérésekor tizedesjel kerül a szám végére
	              current = current +".";
	              decimal = true;
	              state = 4;
	          }
          	break;

        	case '*':  
          case '+':        
	          case '-':    
	          case '/':
            // Chaining example: with operand "2" and current "3" under '+', pressing '*' shows 5
            // and leaves '*' pending in state 2.
            temp = current;
            current = operand;
            operand = temp;
            current = szamol();
            muvelet = ch;
            state = 2; //Oper
	          decimal = false;
	          break;

	        case 'p':
            ellentett();
            break;
          case 'r':
            current = "0";
            // Deleting the second number keeps the operator and returns to state 3 with a zero
            // operand.
            state = 3;
            decimal = false;
            break;
          case 'm':
            memory('+');
            break;
          case 'n':
            memory('-');
            break;
          case '=':
	          decimal = false;
            temp = current;
            current = operand;
            operand = temp;
            current = szamol();
            state = 0;
            break;
          case '.':
            if (!decimal)
            {
               current = current +".";
               decimal = true;
               state = 4;
            }
            break;
         	case 'x':
            current = mem;
            // Recall replaces the number being typed and moves to state 3, so the next digit
            // starts over.
            state = 3;
            decimal = false;
            break;

        } //switch(ch)
        break;   
         
    } //switch(state)     
         
    // Double.toString gives these texts after division by zero (0 / 0 gives NaN); the calculator
    // is cleared and a message returned instead of a number.
    if (current.equals("Infinity") || current.equals("-Infinity") || current.equals("NaN"))
    {
    	start('c');
    	return "Nullával nem lehet osztani.";
    }
    // A magnitude of 10^12 or more, that is 13 or more integer digits, also clears everything
    // except memory.
    double szam_a = Double.parseDouble(current);
    if (szam_a >= Math.pow(10,maxhossz) || szam_a <= -Math.pow(10,maxhossz))
	{
		start('c');
		return "Túl hosszú az eredmény.";
	}         
    
    // The reply is formatted for ch before kimenet adds the operator symbol or wording.
    return kimenet(szamformazas(ch),ch);         
}
        
 
        
        
    	private String kimenet(String szam, char ch)
    {
       
        // Operators are spoken after the number and equals before it; delete and memory clear
        // return a fixed message, and digits, the decimal point, sign change and unknown
        // characters return the number alone.
        switch(ch)
        {
           case '*':
            return szam + '*';

           case '+':
            return szam + '+';

           case '-':
            return szam + '-';

           case '/':
            return szam + '/';

           case '=':
            return '=' + szam;

           case 'c':
            return "Minden törölve.";
           
           case 'r':
            return "Utolsó tétel törölve."; 
            
           case 'y':
            return "Memória törölve.";
            
           case 'm':
    		return szam + " a memóriához hozzáadva.";
    	
    	   case 'n':
    		  return szam + " a memóriából kivonva.";

    	   case 'x':
    		  return "A memóriából visszaolvasva " +szam+".";
    		
           default:
           	return szam;
        }
    }
    
    private String szamformazas(char ch){
    	Double.parseDouble(current);
    	temp = current;
    	// Skips the last ops entry, '.', so typed text keeps trailing zeros, such as "1.50", while
    	// replies to commands are reformatted, such as "1.5".
    	for(int i = 0; i < ops.length-1; i++){
    		if(ch == ops[i]){
    			temp = formatter.format(Double.parseDouble(current));	
        	}
    	}
    	// The working text uses '.'; the locale separator is put back on return.
    	temp = temp.replace(decimalseparator,'.');
    	// The sign is stripped so the 12-character limit counts only digits and separator; longer
    	// text is cut to 12 or 13 characters, depending on the character at index 12, and
    	// reformatted.
    	if(temp.charAt(0) == '-'){
    	temp = temp.substring(1);
    		if(temp.length() > 12){
    			if(temp.charAt(12) == decimalseparator)
    				return "-" + formatter.format(Double.parseDouble(temp.substring(0,12)));
    			else 
    				return "-" + formatter.format(Double.parseDouble(temp.substring(0,13)));
    		}
    	temp = "-" + temp;
    	}else if(temp.length() > 12){
    		if(temp.charAt(12) == decimalseparator)
    			return formatter.format(Double.parseDouble(temp.substring(0,12)));
    		else 
    			return formatter.format(Double.parseDouble(temp.substring(0,13)));
    	}
    	return temp.replace('.',decimalseparator);
    }
    
    private void ellentett()
    {
           // Plain "0" is left alone; otherwise a leading minus is added or removed on the text,
           // so "12" becomes "-12" and back.
           if (!current.equals("0"))
           {
       		if(current.charAt(0) == '-')
      			current = current.substring(1);
      		else
      		  current = '-'+current;
           }
    }      

    private void memory(char ch)
    {
       // Arithmetic goes through double and is stored via Double.toString, so adding 5 to a memory
       // of "0" stores "5.0".
       double szam_a = Double.parseDouble(current);
       double memo = Double.parseDouble(mem);
    
        if (ch == '+')
        {
           memo += szam_a;
        }
        else
        {
           memo -= szam_a;                 
        }
        mem = Double.toString(memo);
    }

    private String szamol(){
      // szam_a is current and szam_b operand, so callers swap them first when current holds the
      // second number.
      double szam_a = Double.parseDouble(current);
      double szam_b = Double.parseDouble(operand);
      double eredmeny = 0;
      
	      switch (muvelet)
    	  {
             case ' ':
                eredmeny = szam_a;
             break;
             case '+':
            	 eredmeny = szam_a + szam_b;
             break;
             case '-':
            	 eredmeny = szam_a - szam_b;
             break;
             case '*':
            	 eredmeny = szam_a * szam_b;
             break;
             case '/':
            	 eredmeny = szam_a / szam_b;
             break;
      	}
      	// Nonzero results below 10^-3 or from 10^7 in magnitude come back in exponent form such as
      	// 1.0E7; parseDouble reads that, and formatting rewrites it as plain digits in command
      	// replies.
      	return Double.toString(eredmeny);
    }

    /**
     * Builds an engine only to print a start message; no commands are run.
     */
    public static void main(String[] args) {
     
       new CalculatorMini();
       
       System.out.println("Calculator started");
    }
    
}
