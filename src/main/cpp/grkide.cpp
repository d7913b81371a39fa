// libgrkide: the GRK language engine behind GrkEngine's natives. A run checks the whole program,
// then executes it step by step on the calling thread; pause, step, stop and the getters come from
// other threads, so one mutex guards the banks and the run state.
#include <jni.h>

#include <atomic>
#include <cctype>
#include <cmath>
#include <condition_variable>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <mutex>
#include <string>
#include <thread>
#include <vector>

namespace {

enum Type { INT, FLT, BOOL, STR };

struct Val {
    Type t = INT;
    int i = 0;
    float f = 0;
    bool b = false;
    std::string s;
};

struct Operand {
    bool isVar = false;
    char bank = 0;  // n, f, b or s
    int index = 0;
    Val lit;
};

struct Expr {
    Operand a, b;
    std::string op;  // empty for a lone operand
};

enum Kind { ASSIGN, PRINT, INPUT, CLEAR, IF, ELSE, END, WHILE };

struct Stmt {
    int line = 0;
    std::string text;
    Kind kind = ASSIGN;
    Operand target;
    Expr expr;
    int jump = -1;    // if/while: their end; else: the if's end; end: its if/while
    int elseAt = -1;  // if: its else
};

struct Fault {
    std::string message;
};

struct Token {
    char kind;  // v value, r variable, w word, o operator
    std::string text;
    Operand operand;
};

std::mutex mu;
std::condition_variable cv;
// Threads other than the run's announce themselves here, so the run lets them have the mutex.
std::atomic<int> waiters{0};

int ints[100];
float floats[100];
bool bools[100];
std::string strs[100];

bool active = false, paused = false, stopRequested = false, waitingInput = false;
int grants = 0;
long steps = 0;
std::string endState;  // "" before the first run
int shownLine = 0;
std::string shownText;

struct Lock {
    std::unique_lock<std::mutex> lock;
    Lock() : lock((++waiters, mu)) { --waiters; }
};

std::string textOf(const Val& v) {
    char buf[32];
    switch (v.t) {
        case INT: return std::to_string(v.i);
        case FLT: snprintf(buf, sizeof buf, "%g", v.f); return buf;
        case BOOL: return v.b ? "true" : "false";
        default: return v.s;
    }
}

Val makeInt(int i) { Val v; v.i = i; return v; }
Val makeFloat(float f) { Val v; v.t = FLT; v.f = f; return v; }
Val makeBool(bool b) { Val v; v.t = BOOL; v.b = b; return v; }
Val makeStr(std::string s) { Val v; v.t = STR; v.s = std::move(s); return v; }

bool isWordOp(const std::string& w) { return w == "and" || w == "or"; }

std::vector<Token> lex(const std::string& s) {
    std::vector<Token> out;
    size_t i = 0, n = s.size();
    while (i < n) {
        char c = s[i];
        if (isspace((unsigned char) c)) { i++; continue; }
        bool operandAhead = out.empty() || out.back().kind == 'o' || out.back().kind == 'w';
        Token tok{'v', "", {}};
        size_t j = i + 1;
        if (isdigit((unsigned char) c) || (c == '-' && operandAhead && j < n && isdigit((unsigned char) s[j]))) {
            while (j < n && isdigit((unsigned char) s[j])) j++;
            bool dot = j < n && s[j] == '.';
            if (dot) for (j++; j < n && isdigit((unsigned char) s[j]); j++) {}
            if (j < n && isalpha((unsigned char) s[j])) {
                long index = 0;
                for (size_t k = i; k < j && index < 1000; k++) index = index * 10 + (s[k] - '0');
                if (dot || c == '-' || index > 99 || !strchr("nfbs", s[j])) throw Fault{"bad variable"};
                tok.kind = 'r';
                tok.operand.isVar = true;
                tok.operand.bank = s[j++];
                tok.operand.index = (int) index;
            } else {
                std::string num = s.substr(i, j - i);
                tok.operand.lit = dot ? makeFloat(strtof(num.c_str(), nullptr))
                                      : makeInt((int) strtoll(num.c_str(), nullptr, 10));
            }
        } else if (isalpha((unsigned char) c)) {
            while (j < n && isalpha((unsigned char) s[j])) j++;
            tok.text = s.substr(i, j - i);
            if (tok.text == "true" || tok.text == "false") tok.operand.lit = makeBool(tok.text == "true");
            else tok.kind = isWordOp(tok.text) ? 'o' : 'w';
        } else if (c == '"') {
            size_t close = s.find('"', j);
            if (close == std::string::npos) throw Fault{"bad expression"};
            tok.operand.lit = makeStr(s.substr(j, close - j));
            j = close + 1;
        } else if (strchr("=!<>", c) && j < n && s[j] == '=') {
            tok.kind = 'o';
            tok.text = s.substr(i, 2);
            j++;
        } else if (strchr("=<>+-*/%", c)) {
            tok.kind = 'o';
            tok.text = std::string(1, c);
        } else {
            throw Fault{out.empty() ? "unknown statement" : "bad expression"};
        }
        out.push_back(tok);
        i = j;
    }
    return out;
}

bool isOperand(const Token& t) { return t.kind == 'v' || t.kind == 'r'; }

Expr parseExpr(const std::vector<Token>& toks, size_t from) {
    size_t n = toks.size() - std::min(from, toks.size());
    Expr e;
    if ((n == 1 || n == 3) && isOperand(toks[from])) {
        e.a = toks[from].operand;
        if (n == 1) return e;
        const Token& op = toks[from + 1];
        if (op.kind == 'o' && op.text != "=" && isOperand(toks[from + 2])) {
            e.op = op.text;
            e.b = toks[from + 2].operand;
            return e;
        }
    }
    throw Fault{"bad expression"};
}

Stmt parse(const std::string& text) {
    std::vector<Token> toks = lex(text);
    Stmt st;
    const Token& head = toks[0];
    std::string w = head.kind == 'w' ? head.text : "";
    if (w == "print" || w == "if" || w == "while") {
        st.kind = w == "print" ? PRINT : w == "if" ? IF : WHILE;
        st.expr = parseExpr(toks, 1);
    } else if (w == "input") {
        if (toks.size() != 2 || toks[1].kind != 'r') throw Fault{"bad variable"};
        st.kind = INPUT;
        st.target = toks[1].operand;
    } else if (w == "clear" || w == "else" || w == "end") {
        if (toks.size() != 1) throw Fault{"bad expression"};
        st.kind = w == "clear" ? CLEAR : w == "else" ? ELSE : END;
    } else if (head.kind == 'r' && toks.size() > 1 && toks[1].text == "=") {
        st.target = head.operand;
        st.expr = parseExpr(toks, 2);
    } else {
        throw Fault{"unknown statement"};
    }
    return st;
}

// Checks the whole program; a fault names its line through errLine and errText.
std::vector<Stmt> compile(const std::string& source, int& errLine, std::string& errText) {
    std::vector<Stmt> prog;
    std::vector<int> open;
    size_t pos = 0;
    for (int line = 1; pos <= source.size(); line++) {
        size_t nl = source.find('\n', pos);
        if (nl == std::string::npos) nl = source.size();
        std::string text = source.substr(pos, nl - pos);
        pos = nl + 1;
        size_t b = text.find_first_not_of(" \t\r\f\v"), e = text.find_last_not_of(" \t\r\f\v");
        if (b == std::string::npos || text[b] == '#') continue;
        text = text.substr(b, e - b + 1);
        errLine = line;
        errText = text;
        Stmt st = parse(text);
        st.line = line;
        st.text = text;
        int at = (int) prog.size();
        if (st.kind == IF || st.kind == WHILE) {
            open.push_back(at);
        } else if (st.kind == ELSE) {
            if (open.empty() || prog[open.back()].kind != IF || prog[open.back()].elseAt >= 0)
                throw Fault{"else without if"};
            prog[open.back()].elseAt = at;
        } else if (st.kind == END) {
            if (open.empty()) throw Fault{"end without block"};
            st.jump = open.back();
            open.pop_back();
            prog[st.jump].jump = at;
            if (prog[st.jump].elseAt >= 0) prog[prog[st.jump].elseAt].jump = at;
        }
        prog.push_back(st);
    }
    if (!open.empty()) {
        errLine = prog[open.back()].line;
        errText = prog[open.back()].text;
        throw Fault{"missing end"};
    }
    return prog;
}

Val load(const Operand& o) {
    if (!o.isVar) return o.lit;
    switch (o.bank) {
        case 'n': return makeInt(ints[o.index]);
        case 'f': return makeFloat(floats[o.index]);
        case 'b': return makeBool(bools[o.index]);
        default: return makeStr(strs[o.index]);
    }
}

bool isNum(const Val& v) { return v.t == INT || v.t == FLT; }
float asFloat(const Val& v) { return v.t == INT ? (float) v.i : v.f; }

Val eval(const Expr& e) {
    Val a = load(e.a);
    if (e.op.empty()) return a;
    Val b = load(e.b);
    const std::string& op = e.op;
    if (op == "and" || op == "or") {
        if (a.t != BOOL || b.t != BOOL) throw Fault{"type mismatch"};
        return makeBool(op == "and" ? a.b && b.b : a.b || b.b);
    }
    if (op == "+" && (a.t == STR || b.t == STR)) return makeStr(textOf(a) + textOf(b));
    if (strchr("+-*/%", op[0]) && op.size() == 1) {
        if (!isNum(a) || !isNum(b)) throw Fault{"type mismatch"};
        if ((op == "/" || op == "%") && asFloat(b) == 0) throw Fault{"division by zero"};
        if (a.t == INT && b.t == INT) {
            long long x = a.i, y = b.i;
            switch (op[0]) {
                case '+': return makeInt((int) (x + y));
                case '-': return makeInt((int) (x - y));
                case '*': return makeInt((int) (x * y));
                case '/': return makeInt((int) (x / y));
                default: return makeInt((int) (x % y));
            }
        }
        float x = asFloat(a), y = asFloat(b);
        switch (op[0]) {
            case '+': return makeFloat(x + y);
            case '-': return makeFloat(x - y);
            case '*': return makeFloat(x * y);
            case '/': return makeFloat(x / y);
            default: return makeFloat(fmodf(x, y));
        }
    }
    int cmp;
    if (isNum(a) && isNum(b)) {
        double x = a.t == INT ? a.i : a.f, y = b.t == INT ? b.i : b.f;
        cmp = x < y ? -1 : x > y ? 1 : 0;
    } else if (a.t == STR && b.t == STR) {
        cmp = a.s.compare(b.s);
    } else if (a.t == BOOL && b.t == BOOL && (op == "==" || op == "!=")) {
        cmp = a.b == b.b ? 0 : 1;
    } else {
        throw Fault{"type mismatch"};
    }
    if (op == "==") return makeBool(cmp == 0);
    if (op == "!=") return makeBool(cmp != 0);
    if (op == "<") return makeBool(cmp < 0);
    if (op == "<=") return makeBool(cmp <= 0);
    if (op == ">") return makeBool(cmp > 0);
    return makeBool(cmp >= 0);
}

bool parseInt(const std::string& s, int& out) {
    char* end;
    long long v = strtoll(s.c_str(), &end, 10);
    if (s.empty() || isspace((unsigned char) s[0]) || *end) return false;
    out = (int) v;
    return true;
}

void store(const Operand& target, const Val& v) {
    int i = target.index;
    switch (target.bank) {
        case 'n':
            if (v.t == INT || v.t == FLT) ints[i] = v.t == INT ? v.i : (int) v.f;
            else if (v.t != STR) throw Fault{"type mismatch"};
            else if (!parseInt(v.s, ints[i])) throw Fault{"not a number"};
            break;
        case 'f':
            if (isNum(v)) floats[i] = asFloat(v);
            else if (v.t != STR) throw Fault{"type mismatch"};
            else {
                char* end;
                float f = strtof(v.s.c_str(), &end);
                if (v.s.empty() || isspace((unsigned char) v.s[0]) || *end) throw Fault{"not a number"};
                floats[i] = f;
            }
            break;
        case 'b':
            if (v.t == BOOL) bools[i] = v.b;
            else if (v.t != STR) throw Fault{"type mismatch"};
            else if (v.s == "true" || v.s == "false") bools[i] = v.s == "true";
            else throw Fault{"not a boolean"};
            break;
        default:
            strs[i] = textOf(v);
    }
}

bool condition(const Expr& e) {
    Val v = eval(e);
    if (v.t != BOOL) throw Fault{"not a boolean"};
    return v.b;
}

void show(const Stmt& st) {
    shownLine = st.line;
    shownText = st.text;
}

jmethodID method(JNIEnv* env, jobject engine, const char* name, const char* signature) {
    jclass type = env->GetObjectClass(engine);
    jmethodID m = env->GetMethodID(type, name, signature);
    env->DeleteLocalRef(type);
    return m;
}

// Calls back into GrkEngine with the mutex released; false when Java threw.
bool emit(JNIEnv* env, jobject engine, std::unique_lock<std::mutex>& lk, const std::string& chunk) {
    lk.unlock();
    jmethodID m = method(env, engine, "onOutputLine", "(Ljava/lang/String;)V");
    jstring text = env->NewStringUTF(chunk.c_str());
    env->CallVoidMethod(engine, m, text);
    env->DeleteLocalRef(text);
    lk.lock();
    return !env->ExceptionCheck();
}

std::string readInput(JNIEnv* env, jobject engine, std::unique_lock<std::mutex>& lk) {
    waitingInput = true;
    lk.unlock();
    jmethodID m = method(env, engine, "waitForInput", "()Ljava/lang/String;");
    auto text = (jstring) env->CallObjectMethod(engine, m);
    std::string line;
    if (text != nullptr) {
        const char* chars = env->GetStringUTFChars(text, nullptr);
        line = chars;
        env->ReleaseStringUTFChars(text, chars);
        env->DeleteLocalRef(text);
    }
    lk.lock();
    waitingInput = false;
    return line;
}

// Executes the program; returns the run's end state, with an error's text in message.
std::string execute(JNIEnv* env, jobject engine, const std::vector<Stmt>& prog, std::string& message) {
    std::unique_lock<std::mutex> lk(mu);
    size_t pc = 0, last = 0;
    for (;;) {
        if (waiters.load()) {
            lk.unlock();
            while (waiters.load()) std::this_thread::yield();
            lk.lock();
        }
        cv.wait(lk, [] { return stopRequested || !paused || grants > 0; });
        if (stopRequested) {
            // A stopped run shows the last statement it ran, not the one it was about to run.
            if (steps > 0) show(prog[last]);
            return "stopped";
        }
        if (pc >= prog.size()) return "finished";
        if (paused) grants--;
        const Stmt& st = prog[pc];
        last = pc;
        steps++;
        size_t next = pc + 1;
        try {
            switch (st.kind) {
                case ASSIGN: store(st.target, eval(st.expr)); break;
                case PRINT:
                    if (!emit(env, engine, lk, textOf(eval(st.expr)) + "\n")) return "stopped";
                    break;
                case CLEAR:
                    if (!emit(env, engine, lk, "\f")) return "stopped";
                    break;
                case INPUT: {
                    std::string line = readInput(env, engine, lk);
                    if (stopRequested || env->ExceptionCheck()) return "stopped";
                    store(st.target, makeStr(line));
                    break;
                }
                case IF:
                    if (!condition(st.expr)) next = (st.elseAt >= 0 ? st.elseAt : st.jump) + 1;
                    break;
                case WHILE:
                    if (!condition(st.expr)) next = st.jump + 1;
                    break;
                case ELSE: next = st.jump + 1; break;
                case END:
                    if (prog[st.jump].kind == WHILE) next = st.jump;
                    break;
            }
        } catch (const Fault& f) {
            message = "Error on line " + std::to_string(st.line) + ": " + f.message;
            emit(env, engine, lk, message + "\n");
            return "error";
        }
        pc = next;
        if (pc < prog.size()) show(prog[pc]);
    }
}

jobjectArray strings(JNIEnv* env) {
    jobjectArray out = env->NewObjectArray(100, env->FindClass("java/lang/String"), nullptr);
    for (int i = 0; i < 100; i++) {
        jstring s = env->NewStringUTF(strs[i].c_str());
        env->SetObjectArrayElement(out, i, s);
        env->DeleteLocalRef(s);
    }
    return out;
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_example_grkide_GrkEngine_nativeRun(JNIEnv* env, jobject thiz, jstring source) {
    const char* chars = env->GetStringUTFChars(source, nullptr);
    std::string text = chars;
    env->ReleaseStringUTFChars(source, chars);
    std::string message, state;
    std::vector<Stmt> prog;
    int errLine = 0;
    {
        Lock g;
        for (int i = 0; i < 100; i++) {
            ints[i] = 0;
            floats[i] = 0;
            bools[i] = false;
            strs[i].clear();
        }
        paused = stopRequested = waitingInput = false;
        grants = 0;
        steps = 0;
        shownLine = 0;
        shownText.clear();
        try {
            prog = compile(text, errLine, shownText);
            if (!prog.empty()) show(prog[0]);
            active = true;
        } catch (const Fault& f) {
            message = "Error on line " + std::to_string(errLine) + ": " + f.message;
            endState = "error";
            shownLine = errLine;
        }
    }
    if (!active) {
        std::unique_lock<std::mutex> lk(mu);
        emit(env, thiz, lk, message + "\n");
        return env->NewStringUTF(message.c_str());
    }
    state = execute(env, thiz, prog, message);
    Lock g;
    active = false;
    endState = state;
    return env->NewStringUTF(state == "error" ? message.c_str() : state.c_str());
}

JNIEXPORT jboolean JNICALL Java_com_example_grkide_GrkEngine_nativePause(JNIEnv*, jobject) {
    Lock g;
    if (!active) return JNI_FALSE;
    paused = !paused;
    grants = 0;
    cv.notify_all();
    return paused ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_example_grkide_GrkEngine_nativeStep(JNIEnv*, jobject) {
    Lock g;
    if (active && paused) {
        grants = 1;
        cv.notify_all();
    }
}

JNIEXPORT void JNICALL Java_com_example_grkide_GrkEngine_nativeStop(JNIEnv*, jobject) {
    Lock g;
    if (active) {
        stopRequested = true;
        cv.notify_all();
    }
}

JNIEXPORT jstring JNICALL Java_com_example_grkide_GrkEngine_nativeGetDebugState(JNIEnv* env, jobject) {
    Lock g;
    std::string state = active ? (waitingInput ? "waiting for input" : paused ? "paused" : "running") : endState;
    if (state.empty()) return env->NewStringUTF("");
    std::string text = "state: " + state + "\nline " + std::to_string(shownLine) + ": " + shownText +
                       "\nsteps: " + std::to_string(steps);
    return env->NewStringUTF(text.c_str());
}

JNIEXPORT jintArray JNICALL Java_com_example_grkide_GrkEngine_nativeGetIntVars(JNIEnv* env, jobject) {
    Lock g;
    jintArray out = env->NewIntArray(100);
    env->SetIntArrayRegion(out, 0, 100, ints);
    return out;
}

JNIEXPORT jfloatArray JNICALL Java_com_example_grkide_GrkEngine_nativeGetFloatVars(JNIEnv* env, jobject) {
    Lock g;
    jfloatArray out = env->NewFloatArray(100);
    env->SetFloatArrayRegion(out, 0, 100, floats);
    return out;
}

JNIEXPORT jbooleanArray JNICALL Java_com_example_grkide_GrkEngine_nativeGetBoolVars(JNIEnv* env, jobject) {
    Lock g;
    jboolean values[100];
    for (int i = 0; i < 100; i++) values[i] = bools[i] ? JNI_TRUE : JNI_FALSE;
    jbooleanArray out = env->NewBooleanArray(100);
    env->SetBooleanArrayRegion(out, 0, 100, values);
    return out;
}

JNIEXPORT jobjectArray JNICALL Java_com_example_grkide_GrkEngine_nativeGetStrVars(JNIEnv* env, jobject) {
    Lock g;
    return strings(env);
}

}  // extern "C"
